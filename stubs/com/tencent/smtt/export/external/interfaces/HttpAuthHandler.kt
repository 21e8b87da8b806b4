// Stand-in for the X5 web SDK's HttpAuthHandler: answers the system handler.
package com.tencent.smtt.export.external.interfaces

class HttpAuthHandler(private val handler: android.webkit.HttpAuthHandler) {

    fun cancel() = handler.cancel()
}
