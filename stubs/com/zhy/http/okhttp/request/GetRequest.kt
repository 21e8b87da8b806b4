// Stand-in for okhttputils' GetRequest (com.zhy) over okhttp3: a GET to url with params added to
// its query and the given headers; build() gives the RequestCall that runs it.
package com.zhy.http.okhttp.request

import okhttp3.Request
import java.net.URLEncoder

class GetRequest(
    val url: String,
    val tag: Any?,
    val params: Map<String, String>?,
    val headers: Map<String, String>?,
    val id: Int
) {
    fun build() = RequestCall(this)

    internal fun generateRequest(): Request {
        var u = url
        if (!params.isNullOrEmpty()) u += (if ('?' in u) "&" else "?") +
            params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val builder = Request.Builder().url(u).tag(tag)
        headers?.forEach { (name, value) -> builder.header(name, value) }
        return builder.build()
    }
}
