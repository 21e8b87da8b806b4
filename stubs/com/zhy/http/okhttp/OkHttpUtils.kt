// Stand-in for okhttputils' OkHttpUtils (com.zhy) over okhttp3: one shared client and the GET
// builder, OkHttpUtils.get().url(u).headers(h).build() giving a RequestCall.
package com.zhy.http.okhttp

import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall
import okhttp3.OkHttpClient

object OkHttpUtils {
    val okHttpClient = OkHttpClient()

    fun get() = GetBuilder()
}

class GetBuilder {
    private var url = ""
    private var headers: Map<String, String>? = null

    fun url(url: String) = apply { this.url = url }

    fun headers(headers: Map<String, String>) = apply { this.headers = headers }

    fun build(): RequestCall = GetRequest(url, null, null, headers, 0).build()
}
