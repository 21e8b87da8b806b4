// Stand-in for the X5 web SDK's QbSdk: this host has no X5 core, so set-up reports at once that the system
// WebView is used, the X5 core settings have nothing to apply to, and the cache calls clear the system WebView's.
package com.tencent.smtt.sdk

import android.content.Context

object QbSdk {

    interface PreInitCallback {
        fun onCoreInitFinished()

        fun onViewInitFinished(isX5: Boolean)
    }

    @JvmStatic
    fun initX5Environment(ctx: Context, callback: PreInitCallback) {
        callback.onCoreInitFinished()
        callback.onViewInitFinished(false)
    }

    /** Settings for the X5 core's loading: there is no core to load. */
    @JvmStatic
    fun initTbsSettings(settings: Map<String, Any>) {
    }

    /** Whether the X5 core may be downloaded without Wi-Fi: no core is downloaded. */
    @JvmStatic
    fun setDownloadWithoutWifi(enabled: Boolean) {
    }

    @JvmStatic
    fun clearAllWebViewCache(ctx: Context, clearCookie: Boolean) {
        android.webkit.WebView(ctx).apply {
            clearCache(true)
            destroy()
        }
        if (clearCookie) android.webkit.CookieManager.getInstance().removeAllCookies(null)
    }
}
