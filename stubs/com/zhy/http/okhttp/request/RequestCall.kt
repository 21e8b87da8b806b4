// Stand-in for okhttputils' RequestCall (com.zhy) over okhttp3: runs a GetRequest on the shared
// client, with its own read timeout when one is set, and returns okhttp's Response.
package com.zhy.http.okhttp.request

import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Response
import java.util.concurrent.TimeUnit

class RequestCall(private val request: GetRequest) {
    private var readTimeOut = 0L

    fun readTimeOut(readTimeOut: Long) = apply { this.readTimeOut = readTimeOut }

    /** 同步请求，须在后台线程调用 */
    fun execute(): Response {
        var client = OkHttpUtils.okHttpClient
        if (readTimeOut > 0) client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build()
        return client.newCall(request.generateRequest()).execute()
    }
}
