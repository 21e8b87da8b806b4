/*
 * Gathers the behaviour both web engines share: starting a load, routing links, intercepting
 * resources, injecting scripts and styles, and reading the header color. It also holds helpers for
 * other apps, downloads, element picking and find-in-page. Per-page state lives in web.webData,
 * and injected scripts are tracked in putScripts by page sign. onLoadStart clears both at the
 * start of each load; then, if webData asks for it, putStateScript injects the matching scripts
 * again. Element picking pairs the ELEM_JS page script with JsBridge.onElem, which hands the
 * picked markup to the page's ElemDebugView.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.config.type.State
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.utils.ad.AdManager
import cn.wellalix.widget.elemDebug.ElemDebugView
import com.google.gson.Gson
import lib.browser.util.UrlUtils
import m.you.hou.R
import java.util.concurrent.ConcurrentHashMap

/**
 * 网页工具：两个内核共用的事件处理、脚本注入、打开第三方应用、元素调试、页内查找
 */
object WebUtils {

    // 用户允许直接打开第三方应用的网站
    val openAppHosts = HashSet<String>()

    // 不再提示打开第三方应用
    var disableOpenAppTips = false

    // 本地脚本地址：LOCAL_SCRIPT + 脚本 sign
    const val LOCAL_SCRIPT = "https://script.local/"

    // 各页面（PAGE_SIGN）本次加载已注入的脚本
    private val putScripts = ConcurrentHashMap<String, MutableSet<String>>()

    // 元素调试：选择模式下点击元素，把它的代码交给 webkt.onElem
    private const val ELEM_JS = "(function(){if(window.__elem)return;window.__elem=function(e){e.preventDefault();" +
            "e.stopPropagation();webkt.onElem(e.target.outerHTML)};document.addEventListener('click',window.__elem,true)})()"
    /**
     * Removes the same capturing listener that ELEM_JS added and clears window.__elem, so picking
     * can be turned on again later. When picking is off, it does nothing.
     */
    private const val ELEM_CLOSE_JS = "(function(){if(!window.__elem)return;" +
            "document.removeEventListener('click',window.__elem,true);window.__elem=null})()"

    /** 网页打开第三方应用：允许过的网站直接打开，否则交给 showTips 显示提示 */
    fun openThirdUrl(pageUrl: String, url: String, showTips: (Boolean) -> Unit) {
        if (disableOpenAppTips) return
        // The host comes from UrlUtils.getHost, or the whole page address when no host is found. A
        // host that has not been allowed only calls showTips(false) and opens nothing.
        if (!openAppHosts.contains(UrlUtils.getHost(pageUrl) ?: pageUrl)) return showTips(false)
        App.withActivity {
            try {
                it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // Starting fails when no installed app handles the link; the error is only
                // printed.
                e.printStackTrace()
            }
        }
    }

    /** 下载：交给内部下载器，name 为空时取网址中的文件名 */
    fun download(name: String?, url: String) {
        DownloadUtils.download(name, url)
        App.toast(App.getString(R.string.download) + "：" + (name ?: url))
    }

    /** 用其它应用打开视频：pkg 为应用包名（null 为任一应用），没有可用的应用时提示 failMsg */
    fun openByApp(ctx: Context, pkg: String?, url: String, failMsg: String) {
        try {
            // setPackage(null) leaves the choice to any app that handles video. When no app can
            // take it, the exception ends in the failMsg toast.
            ctx.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage(pkg))
        } catch (e: Exception) {
            App.toast(failMsg)
        }
    }

    fun playByMx(ctx: Context, url: String) = openByApp(ctx, "com.mxtech.videoplayer.ad", url, "没有安装 MX Player")

    /** 交给 IDM 下载 */
    fun sendToIdm(url: String) = App.withActivity { openByApp(it, "idm.internet.download.manager", url, "没有安装 IDM") }

    /** 本地资源：LOCAL_SCRIPT 地址为已保存的脚本（js:sign） */
    fun getLocalResPath(url: String): String? =
        if (url.startsWith(LOCAL_SCRIPT)) "js:" + url.substring(LOCAL_SCRIPT.length) else null

    // @match 规则：* 为任意文字，*://*.host 也匹配 host 本身
    private fun match(pattern: String, url: String): Boolean {
        if (pattern == "<all_urls>") return true
        val reg = pattern.map { if (it == '*') ".*" else if (it.isLetterOrDigit()) "$it" else "\\$it" }.joinToString("")
        return Regex(reg.replace("\\:\\/\\/.*\\.", "\\:\\/\\/(.*\\.)?")).matches(url)
    }

    /** 网址 url 可运行的脚本（没有 @match 的在所有网址运行）及是否已在页面 pageSign 注入 */
    fun getRunScriptList(pageSign: String, url: String): List<WebScriptPutState> =
        ScriptUtils.scripts.filter { s -> s.match.isEmpty() || s.match.any { match(it, url) } }
            .map { WebScriptPutState(it, putScripts[pageSign]?.contains(it.sign) == true) }

    /** 注入脚本，结果交给 callback */
    fun putScript(web: WebKt, item: ScriptItem, callback: (String) -> Unit) {
        // The sign is recorded before the code runs, so getRunScriptList reports the script as
        // injected even before the callback fires.
        putScripts.getOrPut(web.pageSign) { HashSet() }.add(item.sign)
        web.runJs(item.code) { callback(it) }
    }

    fun showElemView(ctx: Context, page: WebPage) {
        if (page.mElementDebugCodeView != null) return
        val view = ElemDebugView(ctx, page)
        page.mElementDebugCodeView = view
        page.mRoot.addView(view, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })
    }

    fun closeElemView(page: WebPage) {
        page.mElementDebugCodeView?.let { page.mRoot.removeView(it) }
        page.mElementDebugCodeView = null
        // Picking is also turned off inside the page itself; removing the panel alone would leave
        // the capturing click listener active.
        page.mWeb?.closeElementDebugMode()
    }

    /** 页内查找：高亮所有匹配 */
    fun findInPage(aty: BrowserActivity, page: WebPage) {
        val title = aty.getString(R.string.pageContentSearch)
        DiaUtils.input(title, title, InputType.TYPE_CLASS_TEXT) { s, _ -> page.mWeb?.findAllAsync(s) }
    }

    // ---- 内核共用（WebKt 的默认方法） ----

    @JvmStatic
    fun loadUrl(web: WebKt, url: String, referer: String?, postData: String?) {
        web.webData.url = url
        web.webData.state = State.ready
        // With postData, the request is a POST of its bytes and referer is not used. Otherwise, a
        // null or empty referer sends no extra headers.
        if (postData != null) web.postUrl(url, postData.toByteArray())
        else web.loadUrl(url, if (referer.isNullOrEmpty()) HashMap() else hashMapOf("Referer" to referer))
    }

    // evaluateJavascript 的结果是 JSON 文字
    private fun jsText(result: String?): String = try {
        // The engine returns results as JSON, so the text abc arrives quoted and Gson unquotes it.
        // A JSON null, or anything Gson cannot read as a string, becomes "".
        Gson().fromJson(result, String::class.java) ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getHtml(web: WebKt, callback: (String) -> Unit) {
        web.runJs("document.documentElement.outerHTML") { callback(jsText(it)) }
    }

    /** 开始加载：清空上次的资源、事件和注入记录 */
    @JvmStatic
    fun onLoadStart(web: WebKt) {
        val data = web.webData
        data.state = State.start
        web.url?.let { data.url = it }
        data.resList.clear()
        data.adblockCompleteData.clear()
        // Dropping this page's entry makes every script count as not injected for the new load, so
        // putStateScript below injects them again.
        putScripts.remove(web.pageSign)
        web.nEventListener?.onStart()
        web.nEventListener?.onInterceptAdSizeChange(0)
        if (data.isPutStateScript) putStateScript(web)
    }

    /** 注入网址匹配、未停用的脚本 */
    @JvmStatic
    fun putStateScript(web: WebKt) {
        if (!web.config.enableScript) return
        for (s in getRunScriptList(web.pageSign, web.webData.url)) {
            // Skips scripts already injected during this load and scripts marked stop; the
            // injection result is ignored.
            if (!s.isPut && !s.item.stop) putScript(web, s.item) { }
        }
    }

    /**
     * 网页打开链接：http(s) 交给页面（新页面），应用链接交给 onOpenThireApp；
     * 重定向、子框架和本地地址由内核自己加载（返回 false）
     */
    @JvmStatic
    fun onNewUrl(web: WebKt, url: String, request: Any?): Boolean {
        // Redirects and subframe requests, of either the system or the X5 request type, stay with
        // the engine. Any other request object, including null, goes on to the scheme checks.
        if (request is android.webkit.WebResourceRequest && (request.isRedirect || !request.isForMainFrame)) return false
        if (request is com.tencent.smtt.export.external.interfaces.WebResourceRequest
            && (request.isRedirect || !request.isForMainFrame)) return false
        val listener = web.nEventListener ?: return false
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        if (scheme == "http" || scheme == "https") return listener.onNewUrl(web as View, url, web.webData.url)
        if (scheme in listOf("file", "about", "data", "javascript", "blob")) return false
        if (web.config.openThirdApp) listener.onOpenThireApp(url)
        // Any other scheme, such as intent, counts as handled even when openThirdApp is off, so
        // the engine itself never loads app links.
        return true
    }

    /** 资源请求（后台线程）：广告返回 true（内核回空内容），其余记入资源列表 */
    @JvmStatic
    fun onLoadRes(web: WebKt, url: String, headers: Map<String, String>?): Boolean {
        val data = web.webData
        val type = UrlUtils.getType(url) ?: ""
        val item = WebResItem(url, type, type in UrlUtils.MEDIA)
        // Blocking needs both switches plus a matching AdManager rule for this request against the
        // page address. Each block reports the new total; for example, the third blocked request
        // reports 3.
        if (AppInfo.adBlock && web.config.adblock && AdManager.pUrl(url, data.url) != null) {
            data.adblockCompleteData.add(item)
            web.nEventListener?.onInterceptAdSizeChange(data.adblockCompleteData.size)
            return true
        }
        data.resList.add(item)
        web.nEventListener?.onLoadRes(item, headers)
        return false
    }

    /** 页面加载完成：用样式隐藏 ## 规则选中的元素（与资源拦截同样按开关和网站设定；白名单网站 pElemList 为 null） */
    fun hideAdElems(web: WebKt, url: String) {
        if (!AppInfo.adBlock || !web.config.adblock) return
        // Each selector becomes one rule, so .ad and #x give
        // .ad{display:none!important}#x{display:none!important}. When there are no rules, nothing
        // is added.
        val css = AdManager.pElemList(url)?.joinToString("") { it.selector + "{display:none!important}" }
        if (css.isNullOrEmpty()) return
        // Gson writes the CSS as a JavaScript string literal, so quotes inside selectors cannot
        // end it. The style goes into head, or into the root element when the page has no head.
        web.evaluateJavascript("(function(){var s=document.createElement('style');s.textContent=" + Gson().toJson(css) +
                ";(document.head||document.documentElement).appendChild(s)})()")
    }

    /** 头部颜色：开启状态栏自动颜色时读取网页的 theme-color，改变时通知 colorChanged */
    @JvmStatic
    fun getHeadColor(web: WebKt): Int {
        if (AppInfo.statebarAutoColor) {
            // The script answers later, so this call returns the color stored so far; a new color
            // reaches the listener only through colorChanged.
            web.runJs("(function(){var m=document.querySelector('meta[name=theme-color]');return m?m.content:''})()") {
                try {
                    // An empty answer (no theme-color meta) or a format Color.parseColor cannot
                    // read throws and is ignored, which leaves the old color.
                    val color = Color.parseColor(jsText(it))
                    if (color != web.webData.headColor) {
                        web.webData.headColor = color
                        web.nEventListener?.colorChanged(color, color)
                    }
                } catch (e: Exception) {
                }
            }
        }
        return web.webData.headColor
    }

    /** 开启元素选择；页面未加载完时返回 false */
    @JvmStatic
    fun ininElementDebugMode(web: WebKt): Boolean {
        if (web.webData.progress < 100) return false
        // ELEM_JS checks window.__elem first, so a repeated call does not add a second listener.
        web.evaluateJavascript(ELEM_JS)
        return true
    }

    @JvmStatic
    fun closeElementDebugMode(web: WebKt) {
        web.evaluateJavascript(ELEM_CLOSE_JS)
    }

    /** 页面滚动：离开顶部时 scroll，回到顶部时 scrollToTop；横向滚动时请求父控件不拦截触摸 */
    fun onScroll(web: WebKt, x: Int, y: Int) {
        if (y == 0) web.nEventListener?.scrollToTop() else web.nEventListener?.scroll(x.toFloat(), y.toFloat())
        // An x of zero withdraws the request, so the parent can intercept again once horizontal
        // scrolling ends.
        web.nRequestDisallowInterceptTouchEventListener?.invoke(x != 0)
    }

    /** 网页调用的接口 window.webkt */
    class JsBridge(private val web: WebKt) {
        @JavascriptInterface
        fun onElem(code: String) {
            // Page script calls this off the UI thread. The code reaches the debug view only when
            // the current page is the one this bridge belongs to; otherwise it is dropped.
            App.withActivity { (it.cur() as? WebPage)?.takeIf { p -> p.PAGE_SIGN == web.pageSign }?.mElementDebugCodeView?.setCode(code) }
        }
    }
}
