// Stand-in for the X5 web SDK's JsPromptResult: answers the system JsPromptResult.
package com.tencent.smtt.export.external.interfaces

class JsPromptResult(private val result: android.webkit.JsPromptResult) : JsResult(result) {

    fun confirm(value: String?) = result.confirm(value)
}
