// Stand-in for the X5 web SDK's WebStorage: the system WebStorage, which the X5 WebView (a system WebView here)
// uses.
package com.tencent.smtt.sdk

class WebStorage private constructor() {

    fun deleteAllData() = android.webkit.WebStorage.getInstance().deleteAllData()

    companion object {
        private val instance = WebStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}
