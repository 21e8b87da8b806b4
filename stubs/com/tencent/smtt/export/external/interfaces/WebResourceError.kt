// Stand-in for the X5 web SDK's WebResourceError: the code and description of a system error.
package com.tencent.smtt.export.external.interfaces

class WebResourceError(val errorCode: Int, val description: CharSequence)
