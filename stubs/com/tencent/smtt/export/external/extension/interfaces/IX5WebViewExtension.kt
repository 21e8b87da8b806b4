// Stand-in for the X5 web SDK's IX5WebViewExtension: the X5 core's extra WebView calls. This host has no X5
// core, so the X5 WebView never returns one.
package com.tencent.smtt.export.external.extension.interfaces

import android.os.Bundle

interface IX5WebViewExtension {
    fun invokeMiscMethod(method: String, data: Bundle): Any?
}
