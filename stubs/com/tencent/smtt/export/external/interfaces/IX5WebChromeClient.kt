// Stand-in for the X5 web SDK's IX5WebChromeClient: only its CustomViewCallback, which the X5 WebChromeClient
// points at the system one.
package com.tencent.smtt.export.external.interfaces

interface IX5WebChromeClient {

    fun interface CustomViewCallback {
        fun onCustomViewHidden()
    }
}
