// Stand-in for the X5 web SDK's CookieManager: the system CookieManager, which the X5 WebView (a system WebView
// here) uses.
package com.tencent.smtt.sdk

class CookieManager private constructor() {

    private val cookies get() = android.webkit.CookieManager.getInstance()

    fun setCookie(url: String, value: String?) = cookies.setCookie(url, value)

    fun getCookie(url: String): String? = cookies.getCookie(url)

    fun removeAllCookie() = cookies.removeAllCookies(null)

    companion object {
        private val instance = CookieManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
