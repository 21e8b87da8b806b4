/*
 * Turns loaded text into collapsible category lists on the page, or shows an error page. When
 * invoked with code 0, it splits the content into ##-separated segments, builds one
 * header-and-list view per segment from its lines, appends each view to the page's linear
 * container, and then shows the page root. Any other code replaces the page view with an error
 * text view holding the content.
 */
package cn.wellalix.page.local

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import lib.browser.util.StrUtils
import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import androidx.appcompat.app.AppCompatActivity
import m.you.hou.R

/**
 * 根据加载的内容生成分类列表，失败时显示错误信息
 */
class DhLPageDialogAction(
    private val outer: DhLPageInner,
    private val code :Int,
    private val content :String
) :(AppCompatActivity)->Unit {


    override fun invoke(activity: AppCompatActivity) {
        // The page is reached through three outer links and is resolved only on first use.
        val act by lazy { outer.outer.outer }
        // code 0 means content holds the category text; any other code means content is an error
        // message to show.
        if(code == 0){
            content.split("##").forEach {

                // Segments of three characters or fewer are skipped, which also keeps the
                // substring(3) below in range.
                if (it.length <= 3)return@forEach

                val name = StrUtils.before(it,"\n").orEmpty()
                val datas = arrayListOf<ListItem>()
                App.log("it", it)
                // The first three characters are dropped and the rest is split into lines, so the
                // heading line also passes through the loop below.
                val s = it.substring(3).split("\n")
                s.forEach {

                    // The line is cut where StrUtils.before stops: that prefix is kept as url, and
                    // everything after that many characters becomes name.
                    val url = StrUtils.before(it,"http").orEmpty()
                    val name = it.substring(url.length)

                    //有空的
                    if (url.isEmpty() || name.isEmpty())return@forEach
                    datas.add(ListItem(url,"",name))
                }

                //列表视图
                val view = View.inflate( act.context, R.layout.lp_dh_tree,null)
                //主列表
                val listView = view.findViewById<ListView>(R.id.listView).apply {
                    setup(R.layout.item_tag_list,4)
                    nAdapter.setOnItemClickListener(DhItemClickListener(this))
                }
                view.findViewById<TextView>(R.id.ttName).apply {
                    text = name
                }

                //点击隐藏
                view.findViewById<ImageView>(R.id.btnHide).setOnClickListener{
                    listView.visibility = if( listView.visibility ==  View.GONE) View.VISIBLE else View.GONE
                }

                listView.setList(datas)

                //添加到页面
                act.linear.addView(view)
            }
            // Runs once, after every segment has been added.
            act.view = act.root
        }else {
            //显示错误信息
            act.view = (View.inflate(act.context, R.layout.page_error, null) as TextView).apply {
                text = content
            }
        }


    }
}
