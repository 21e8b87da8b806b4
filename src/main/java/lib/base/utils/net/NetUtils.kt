/*
 * Shared OkHttp client with a 15-second connect timeout and a 30-second read timeout, plus GET
 * helpers that run the call through App.runInBackground and report a code and a text.
 */
package lib.base.utils.net

import cn.wellalix.config.App
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * 网络请求（okhttp3）
 */
object NetUtils {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * GET 请求，在后台线程执行并回调：成功 (0, 内容)，失败 (HTTP 状态码或 -1, 错误信息)
     */
    fun get(url: String, callback: (Int, String) -> Unit) = get(url, null, callback)

    /** 带请求头的 GET 请求，回调同 get(url, callback) */
    fun get(url: String, headers: Map<String, String>?, callback: (Int, String) -> Unit) {
        App.runInBackground {
            val result = try {
                val request = Request.Builder().url(url)
                // header replaces any earlier value of the same name.
                headers?.forEach { (k, v) -> request.header(k, v) }
                client.newCall(request.build()).execute().use {
                    // The response is closed by use. A success without a body reports an empty
                    // string.
                    if (it.isSuccessful) 0 to (it.body()?.string() ?: "") else it.code() to it.message()
                }
            } catch (e: Exception) {
                -1 to e.toString()
            }
            // Called inside the runInBackground block, after any exception, such as one from a
            // malformed url, has become -1 and its text.
            callback(result.first, result.second)
        }
    }
}
