/*
 * An X5 WebView implementing WebKt for one page, identified by sign. The constructor wires the
 * clients, settings, cookies, the "webkt" JavaScript bridge, downloads and scroll events, passing
 * downloads and scrolls to WebUtils. The getters expose per-page state (WebData, WebConfig, the
 * event listener and an optional touch-intercept callback). ininConfig applies a WebConfig to the
 * settings, and setUa changes the user agent live. onKill ends the page's life.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebSettings
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import lib.browser.web.core.kernel.page.elem.event.WebEventListener

/**
 * X5 内核（没有 X5 内核时 SDK 用系统 WebView）
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class XWebKt(ctx: Context, private val listener: WebEventListener, private val sign: String) : WebView(ctx), WebKt {

    private val data = WebData()
    private val conf = WebConfig()
    private var touchListener: ((Boolean) -> Unit)? = null

    init {
        // Both clients receive this view, so they can reach its data, config and listener through
        // WebKt.
        webViewClient = XKtClient(this)
        webChromeClient = XKtChromeClient(this)
        settings.apply {
            setDomStorageEnabled(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
            setSupportMultipleWindows(true)
            setSupportZoom(true)
            setBuiltInZoomControls(true)
            setDisplayZoomControls(false)
            setAllowFileAccess(true)
            setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
            setTextZoom(AppInfo.webTextSize)
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, AppInfo.enableThirdCookie)
        addJavascriptInterface(WebUtils.JsBridge(this), "webkt")
        // The saved file name is guessed from the URL, Content-Disposition and MIME type.
        setDownloadListener { url, _, contentDisposition, mimetype, _ ->
            WebUtils.download(URLUtil.guessFileName(url, contentDisposition, mimetype), url)
        }
        view.setOnScrollChangeListener { _, x, y, _, _ -> WebUtils.onScroll(this, x, y) }
    }

    override fun getCtx(): Context = context

    override fun getPageSign(): String = sign

    override fun getWebData(): WebData = data

    override fun getConfig(): WebConfig = conf

    override fun getNEventListener(): WebEventListener = listener

    override fun getNRequestDisallowInterceptTouchEventListener(): ((Boolean) -> Unit)? = touchListener

    override fun setNRequestDisallowInterceptTouchEventListener(listener: ((Boolean) -> Unit)?) {
        touchListener = listener
    }

    override fun runJs(js: String, callback: ((String) -> Unit)?) {
        // A null callback still runs the script and simply drops its result string.
        evaluateJavascript(js) { callback?.invoke(it) }
    }

    /**
     * The given config goes only to the settings and is not copied into conf.
     */
    override fun ininConfig(config: WebConfig) {
        settings.setJavaScriptEnabled(config.enableJavascript)
        settings.setBlockNetworkImage(config.noImage)
        settings.setUseWideViewPort(config.pcMode)
        settings.setLoadWithOverviewMode(config.pcMode)
        // An empty ua is passed as null rather than as an empty string.
        settings.setUserAgentString(config.ua.ifEmpty { null })
    }

    override fun getUa(): String = settings.userAgentString

    override fun setUa(ua: String) {
        // The ua is kept in conf so getConfig reflects it, and reload makes the current page use
        // it.
        conf.ua = ua
        settings.setUserAgentString(ua.ifEmpty { null })
        reload()
    }

    override fun onKill() {
        // The state is marked as kill before destroy, so anything holding data sees the page as
        // dead.
        data.state = State.kill
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}
