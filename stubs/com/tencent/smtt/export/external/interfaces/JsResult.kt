// Stand-in for the X5 web SDK's JsResult: answers the system JsResult.
package com.tencent.smtt.export.external.interfaces

open class JsResult(private val result: android.webkit.JsResult) {

    fun confirm() = result.confirm()

    fun cancel() = result.cancel()
}
