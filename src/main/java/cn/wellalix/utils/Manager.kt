/*
 * Routes text typed or clicked in the browser to a page, a dialog, the video player, a script run
 * or a search. It also keeps the address bar and progress bar in step with the window's current
 * page. Back and forward try the page itself before moving through the window's history, and then
 * call onPageChange.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import app.frame.page.base.dia.SetupDia
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.DiaDownload
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.dialog.WebSetupDialog
import cn.wellalix.dialog.selectUa
import cn.wellalix.page.Page
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.web.WebPage
import lib.browser.util.StrUtils
import lib.browser.util.UrlUtils
import java.net.URLEncoder

/**
 * 页面路由：打开网址或功能界面，刷新地址栏
 * m:X 在窗口中打开界面 X；dia:X 在对话框中打开；:X 按 AppInfo.isDialogMode 选择
 */
object Manager {

    // 全屏显示的 view（网页视频）
    var fullscreenView: android.view.View? = null

    /** 网址（含没有协议的域名）在当前窗口用网页打开，javascript: 在当前网页运行，其它文字用 AppInfo.engineUrl 搜索 */
    fun open(url: String, referer: String = "") {
        App.withActivity { aty ->
            val web = UrlUtils.formatUrl(url, null)
            // Branches are tried in order, with specific entries before the general dia: and :
            // ones. Text matching none of them is searched: %s in AppInfo.engineUrl is replaced by
            // the URL-encoded text, e.g. a b becomes a+b.
            when {
                url.isBlank() -> {}
                url.startsWith("m:") -> aty.addPage(VuePageFt.newItem(url, null))
                url.startsWith("dia:setup/web") -> StrUtils.after(url, "?host=").let {
                    (if (it == null) WebSetupDialog() else WebSetupDialog.createForHost(it)).show(aty.supportFragmentManager, null)
                }
                url == ":setup/ty" -> SetupDia().show(aty.supportFragmentManager, null)
                url == "dia:download" -> DiaDownload().show(aty.supportFragmentManager, null)
                url == ":qm" -> open(":bookmark/-5")
                url == "dia:ua" -> selectUa(aty)
                // && binds tighter than ||, so every dia: address opens a dialog. A plain :
                // address opens a dialog only in dialog mode; otherwise the next branch opens it
                // as a page.
                url.startsWith("dia:") || url.startsWith(":") && AppInfo.isDialogMode ->
                    DiaVueFragment.newItem(url, null).show(aty.supportFragmentManager, null)
                url.startsWith(":") -> aty.addPage(VuePageFt.newItem(url, null))
                url.startsWith("javascript:", true) -> (aty.cur() as? WebPage)?.mWeb?.evaluateJavascript(url)
                // Media addresses must be tested before the general web branch below, which would
                // otherwise take them.
                UrlUtils.getType(web) in UrlUtils.MEDIA && (UrlUtils.isUrl(web) || web.startsWith("file://", true)) ->
                    openVideo(aty, web, referer)
                UrlUtils.isUrl(web) || web.startsWith("file://", true) -> aty.addPage(WebPage.newItem(web, referer, 0))
                else -> aty.addPage(WebPage.newItem(AppInfo.engineUrl.replace("%s", URLEncoder.encode(url, "UTF-8")), referer, 0, url))
            }
        }
    }

    /** 音视频地址：开启网页视频悬窗时在悬浮播放器中播放，否则打开视频页；名称为来源网页的标题或文件名 */
    private fun openVideo(aty: BrowserActivity, url: String, referer: String) {
        val name = aty.cur()?.PAGE_NAME?.takeIf { referer.isNotEmpty() && it.isNotEmpty() }
            ?: url.substringAfterLast('/').substringBefore('?')
        if (AppInfo.videoAutoFloat) FloatPlayerUtils.play(name, url, if (referer.isEmpty()) null else mapOf("Referer" to referer), 0)
        else aty.addPage(VideoPage.newInstance(name, url, false))
    }

    /** 返回上一步：页面内返回，或回到窗口的上一页 */
    fun goBack(): Boolean {
        val aty = App.aty
        val page = aty.cur() ?: return false
        // A page that consumes back itself stops here; false from both steps tells the caller
        // nothing was done.
        if (page.onBack()) return true
        val back = aty.getWindowFt()?.back() ?: false
        if (back) onPageChange(aty.cur())
        return back
    }

    /** 前进：网页内前进，或回到窗口中后退离开的页面 */
    fun goForward() {
        val aty = App.aty
        val page = aty.cur() as? WebPage
        if (page != null && page.canGoForward()) page.goForward()
        else if (aty.getWindowFt()?.forward() == true) onPageChange(aty.cur())
    }

    /** 重新加载当前页面 */
    fun onReload() {
        App.withActivity { it.reload() }
    }

    /** 页面信息改变：刷新地址栏与进度 */
    fun onPageChange(page: Page? = null) {
        App.withActivity { aty ->
            val cur = aty.cur() ?: return@withActivity
            // A change reported for a page other than the current one is ignored.
            if (page != null && page != cur) return@withActivity
            // Left alone while focused, so the user's typing is not overwritten.
            if (!aty.etUrl.hasFocus()) aty.etUrl.setText(if (cur.PAGE_KEYWORD.isNotEmpty()) cur.PAGE_KEYWORD else cur.PAGE_URL)
            aty.progressBar.progress = cur.PAGE_PROGRESS
            // The bar shows only while loading, from 1 to 99; 0 and 100 hide it.
            aty.progressBar.visibility = if (cur.PAGE_PROGRESS in 1..99) android.view.View.VISIBLE else android.view.View.GONE
            aty.updateEvents(cur)
        }
    }
}
