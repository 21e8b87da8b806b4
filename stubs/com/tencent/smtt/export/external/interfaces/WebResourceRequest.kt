// Stand-in for the X5 web SDK's WebResourceRequest: the URL and headers of a system request.
package com.tencent.smtt.export.external.interfaces

import android.net.Uri

class WebResourceRequest(val url: Uri, val requestHeaders: Map<String, String>)
