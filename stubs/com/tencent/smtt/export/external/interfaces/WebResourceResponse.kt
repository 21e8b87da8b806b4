// Stand-in for the X5 web SDK's WebResourceResponse: a system WebResourceResponse, handed to the system WebView
// as it is.
package com.tencent.smtt.export.external.interfaces

import java.io.InputStream

class WebResourceResponse(mimeType: String?, encoding: String?, data: InputStream?) :
    android.webkit.WebResourceResponse(mimeType, encoding, data)
