/*
 * Builds the history page: a HistoryListView fills the page body, and the header's search, clear
 * and content-type controls act on that list. Clearing deletes every HistorySql row through
 * LitePal and then reloads the list. The type picker maps the chosen menu index to a contentType
 * value and updates the label. Header views are looked up through getCachedView, which keeps
 * findViewById results by id.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.ChildPageSearchView
import cn.nr19.u.UView
import m.you.hou.R
import org.litepal.LitePal
import java.util.HashMap

class VueHistory(ctx:Context):VuePage(ctx,null){

    override fun getLayout(): Int {
        return R.layout.lpage_history
    }

    init {
        val listView = HistoryListView(ctx)
        listView.onOpenNewPageListener = {
            onOpenPageListener?.invoke()
        }
        getCachedView<ChildPageSearchView>(R.id.searchView)
            .setListener(VueHistoryListener(listView))
        getCachedView<ImageView>(R.id.btnSearch)
            .setOnClickListener {
                getCachedView<ChildPageSearchView>(R.id.searchView).show()
            }
        getCachedView<ImageView>(R.id.btnClear).setOnClickListener {
            DiaUtils.text("清空全部历史记录") { i ->
                if (i == 0) {
                    LitePal.deleteAll(HistorySql::class.java)
                    listView.reload()
                }
            }
        }
        val contentTypeText = findViewById<TextView>(R.id.ttContent)
        findViewById<View>(R.id.btnContentType) .setOnClickListener {
            DiaUtils.redio_mini(UView.getX(it), UView.getY(it), {
                // Menu index is not the stored value: index 0 sets contentType 0, index 1 sets 2
                // and index 2 sets 8, and the label text follows the same choice.
                when(it){
                    0-> {
                        listView.contentType = 0
                        contentTypeText.text = App.getString(R.string.all)
                    }
                    1->{
                        listView.contentType = 2
                        contentTypeText.text = App.getString(R.string.webpage)

                    }
                    2->{
                        listView.contentType = 8
                        contentTypeText.text = App.getString(R.string.video)
                    }
                }
            }, App.getString(R.string.all), App.getString(R.string.webpage), App.getString(R.string.video))

        }
        setView(listView)
        name = App.getString(R.string.history)
    }

    /**
     * 缓存view避免多次查找
     */
    private var viewCache:HashMap<Int,View?>?=null
    /**
     * Creates the map on the first call, then on a miss calls findViewById and stores the result,
     * so a later call for the same id, such as R.id.searchView, returns that stored view; a stored
     * null is skipped by the ?: and looked up again.
     */
    fun <T:View?> getCachedView(i:Int):T{
        if(viewCache == null)viewCache = hashMapOf()

        return viewCache!![i] as T? ?: findViewById<T>(i).apply {
            viewCache!![i] = this

        }
    }

}
