/*
 * Base class for the callbacks a web kernel raises while loading and showing a page. Every method
 * is an empty default, so a listener overrides only what it needs. onNewUrl answers false unless a
 * subclass reports the link as handled.
 */
package lib.browser.web.core.kernel.page.elem.event

import android.view.View
import cn.wellalix.page.web.c.WebResItem

/**
 * 网页内核事件：内核（MWebKt、XWebKt）触发，页面按需覆盖
 */
open class WebEventListener {

    /** 开始加载新页面 */
    open fun onStart() {}

    open fun onProgressChanged(view: View?, progress: Int) {}

    open fun onReceivedTitle(title: String, url: String?) {}

    open fun onFinished(view: View?, url: String?) {}

    /** 网页打开新链接，返回 true 表示已处理 */
    open fun onNewUrl(view: View?, url: String, referer: String): Boolean = false

    /** 网页请求打开第三方应用 */
    open fun onOpenThireApp(url: String) {}

    /** 加载了资源 */
    open fun onLoadRes(resItem: WebResItem, map: Map<String, String>?) {}

    /** 拦截的广告数改变 */
    open fun onInterceptAdSizeChange(size: Int) {}

    /** 网页头部颜色改变 */
    open fun colorChanged(startColor: Int, endColor: Int) {}

    open fun openElementDebugMode(show: Boolean) {}

    /** 页面滚动到 x、y（y 不为 0） */
    open fun scroll(x: Float, y: Float) {}

    /** 页面回到顶部 */
    open fun scrollToTop() {}
}
