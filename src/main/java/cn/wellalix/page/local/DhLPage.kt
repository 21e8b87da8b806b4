/*
 * A navigation page whose content comes from a network request. load creates a Loader, whose init
 * starts NetUtils.get with a DhLPageInner callback. That callback posts a DhLPageDialogAction to
 * the UI thread. Each link in this chain keeps the previous one as outer, so the action can reach
 * the page. Assigning view swaps what the page shows.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import cn.wellalix.config.App
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.Manager
import cn.wellalix.widget.listview.ListView
import com.chad.library.adapter.base.BaseQuickAdapter
import lib.base.utils.net.NetUtils

/**
 * 导航页：load(url) 读取分类导航（"##" 分隔各类，每类首行为类名，其后每行为 名称+网址），
 * 由 DhLPageDialogAction 在 linear 中列出各类；点击项目打开网址
 */
class DhLPage(context: Context) : VuePage(context, null) {

    val linear = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val root = ScrollView(context).apply { addView(linear) }

    // 显示的内容：root 或错误信息
    var view: View? = null
        /**
         * The previous view is removed before the new one is added, so only one is shown.
         * Assigning null just clears it.
         */
        @JvmName("showView") set(value) {
            (field?.parent as? ViewGroup)?.removeView(field)
            field = value
            if (value != null) setView(value)
        }

    fun load(url: String) = Loader(url)

    /** 读取导航内容 */
    inner class Loader(url: String) {
        val outer = this@DhLPage

        init {
            NetUtils.get(url, DhLPageInner(this))
        }
    }
}

/** 导航内容读完：(0, 内容) 或 (错误码, 错误信息)，在界面线程中显示 */
class DhLPageInner(val outer: DhLPage.Loader) : (Int, String) -> Unit {
    override fun invoke(code: Int, content: String) = App.runOnUi(DhLPageDialogAction(this, code, content))
}

/** 点击导航项目：打开它的网址 */
class DhItemClickListener(private val listView: ListView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // A missing item or url returns without opening anything.
        Manager.open(listView.getItem(position)?.url ?: return)
    }
}
