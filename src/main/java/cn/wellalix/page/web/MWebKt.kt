/*
 * Wraps the platform WebView as a WebKt page engine, so page code can drive it without caring
 * which engine is behind it. The constructor sets up the clients, settings, cookie policy, a
 * JavaScript bridge, downloads and scroll reporting, and the engine's events are handed to
 * WebUtils. Page state lives in the WebData and WebConfig held here and returned by the getters.
 * ininConfig copies a WebConfig into the settings, while setUa also writes the agent into the held
 * config and reloads the page. onKill marks the page killed, removes the view from its parent and
 * destroys it, so the view can't be used after that call.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import lib.browser.web.core.kernel.page.elem.event.WebEventListener

/**
 * 系统 WebView 内核
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class MWebKt(ctx: Context, private val listener: WebEventListener, private val sign: String) : WebView(ctx), WebKt {

    private val data = WebData()
    private val conf = WebConfig()
    private var touchListener: ((Boolean) -> Unit)? = null

    init {
        // The SSL option is copied from AppInfo once, here, so a later change to AppInfo doesn't
        // reach this client.
        webViewClient = MVueClient(this).apply { enableSSLSafeCheup = AppInfo.enableSSLSafeCheup }
        webChromeClient = MVueChromeClient(this)
        settings.apply {
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Text size is also read only once, at construction.
            textZoom = AppInfo.webTextSize
        }
        // Third-party cookie acceptance is set for each WebView, so every new page applies the app
        // switch itself.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, AppInfo.enableThirdCookie)
        // Page scripts reach the bridge as the global object webkt, and JsBridge gets this engine,
        // so its calls act on this page.
        addJavascriptInterface(WebUtils.JsBridge(this), "webkt")
        // guessFileName builds the file name from the URL, the Content-Disposition header and the
        // MIME type; the user agent and content length are ignored.
        setDownloadListener { url, _, contentDisposition, mimetype, _ ->
            WebUtils.download(URLUtil.guessFileName(url, contentDisposition, mimetype), url)
        }
        // Reports each scroll position through WebUtils together with this engine.
        setOnScrollChangeListener { _, x, y, _, _ -> WebUtils.onScroll(this, x, y) }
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
        // evaluateJavascript returns its result asynchronously on the UI thread; with a null
        // callback the result is dropped.
        evaluateJavascript(js) { callback?.invoke(it) }
    }

    /**
     * Only these five settings follow the config; every other setting keeps the value from init.
     * This method doesn't store config into conf.
     */
    override fun ininConfig(config: WebConfig) {
        settings.javaScriptEnabled = config.enableJavascript
        settings.blockNetworkImage = config.noImage
        settings.useWideViewPort = config.pcMode
        settings.loadWithOverviewMode = config.pcMode
        // An empty ua becomes null, and null makes WebSettings fall back to the engine's default
        // agent.
        settings.userAgentString = config.ua.ifEmpty { null }
    }

    /**
     * Returns the agent in use, which is the default one when no custom agent is set.
     */
    override fun getUa(): String = settings.userAgentString

    /**
     * Unlike ininConfig, this also records the agent in conf, then reloads so the current page is
     * fetched again with the new agent.
     */
    override fun setUa(ua: String) {
        conf.ua = ua
        settings.userAgentString = ua.ifEmpty { null }
        reload()
    }

    /**
     * The state is set first, so anything that reads WebData later sees the page as killed; the
     * view leaves its parent before destroy, because a WebView shouldn't be destroyed while
     * attached.
     */
    override fun onKill() {
        data.state = State.kill
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}
