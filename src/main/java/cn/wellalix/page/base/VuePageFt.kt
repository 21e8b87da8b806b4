/*
 * Page fragment that shows a VuePage inside a browser window. newItem stores url and sign in the
 * arguments so the screen can be built later, while open hands over a ready VuePage. onCreateView
 * uses the held VuePage or builds one from the url. Reload requests are forwarded to the VuePage.
 */
package cn.wellalix.page.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.wellalix.config.App
import cn.wellalix.page.Page
import lib.base.utils.createPage
import lib.base.utils.errorView

/**
 * 在窗口中以页面显示的功能界面（m:X）
 */
class VuePageFt : Page() {

    var vue: VuePage? = null

    companion object {
        fun newItem(url: String, sign: String?): VuePageFt {
            val p = VuePageFt()
            p.PAGE_URL = url
            p.arguments = Bundle().apply {
                putString("url", url)
                putString("sign", sign)
            }
            return p
        }

        /** 在当前窗口以页面打开界面（没有路由的子界面） */
        fun open(vue: VuePage) = App.withActivity { it.addPage(VuePageFt().apply { this.vue = vue }) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val url = arguments?.getString("url") ?: ""
        PAGE_URL = url
        // Reusing the held vue keeps the same screen when the fragment's view is created again.
        val v = vue ?: inflater.context.createPage(url, arguments?.getString("sign"))
        vue = v
        (v?.parent as? ViewGroup)?.removeView(v)
        PAGE_NAME = v?.name ?: ""
        // If no screen could be built, an error view for the url is shown instead.
        return v ?: inflater.context.errorView(url)
    }

    override fun onReload() {
        vue?.reload()
    }

    // 从上一页返回时重新读取界面数据
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) vue?.reload()
    }
}
