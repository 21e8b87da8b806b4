package cn.wellalix.utils.net

import android.Manifest
import app.common.ui.utils.UiUtils
import base.app.data.DiskCache
import base.app.data.net.HttpUtils
import base.app.data.net.LatchCallback
import base.app.data.net.URLEncoderURI
import base.app.data.net.UaUtils
import base.lib.utils.StrUtils
import base.lib.utils.ThreadUtils
import base.lib.utils.UrlUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.Pw
import m.you.hou.R
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * The three constructor values are all the task needs, which is what lets the main-thread path
 * rebuild an identical task.
 */
internal class NetGetTask(net: NetItem, timeout: Int, cacheTime: Int) : () -> Unit {

    private val net: NetItem = net
    private val timeout: Int = timeout
    private val cacheTime: Int = cacheTime

    override fun invoke() {
        // A one-count latch and a holder that starts as an empty string, both shared with defCb so
        // results can reach them.
        val cdl = CountDownLatch(1)
        val html = Ref.ObjectRef<String>()
        html.element = ""
        val defCb = LatchCallback(
            System.currentTimeMillis(),
            html,
            net,
            cdl
        )
        // Built once and reused by both URL rejections; for the URL abc it ends with "：" followed
        // by "abc" in quotes.
        var errMsgIfErr = App.getString(R.string.网址无效) + "\"：" + (net.url ?: "") + '"'

        // On the main thread a fresh task is queued in the background with the same arguments,
        // and this call returns without waiting.
        if (ThreadUtils.isMainThread()) {
            // Restart the request off the main thread
            App.runInBackground(
                NetGetTask(
                    net,
                    timeout,
                    cacheTime
                )
            )
            // Returning here skips the await at the end, so the main thread never waits on the
            // latch.
            return
        } else {
            when {

                // URLs longer than 1000 characters are treated as invalid, the same as empty ones.
                UiUtils.isEmpty(net.url) || net.url!!.length > 1000 -> defCb.onResult(-1, errMsgIfErr, null)


                net.url!!.startsWith("file:///") -> {
                    // NetFileReader reports through defCb, so a file result reaches the same latch
                    // as a network one.
                    Pw(
                        NetFileReader(
                            net,
                            defCb
                        ),
                        *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                }


                // The prefix check ignores case, so "https" and "HTTP" URLs both pass.
                !net.url!!.startsWith("http", true) -> {
                    defCb.onResult(-1, errMsgIfErr, null)
                }

                else -> {

                    // 缓存设置
                    if (cacheTime > 0) {
                        // The cache directory is created before DiskCache is used.
                        if (!File(AppInfo.cachePath).exists()) File(AppInfo.cachePath).mkdirs()
                        val cache = DiskCache("net")
                        val read: String? = cache.get(net.url!!)
                        // A cache hit is delivered with 200, but there is no return, so the
                        // network request below is still built and sent.
                        if (read != null)
                            defCb.onResult(200, read, null)
                    }


                    // 网址处理
                    val dto_net_2_getDlg = HttpUtils.RequestData()
                    if (!net.code.isNullOrEmpty()) {
                        // A code such as "gbk,utf-8" gives "gbk" for sending and "utf-8" for
                        // receiving; a code without a comma is used for both.
                        dto_net_2_getDlg.sengEncode = if (net.code!!.contains(","))
                            StrUtils.left(net.code!!, ",") ?: ""
                        else
                            net.code!!
                        dto_net_2_getDlg.receiveEncode =
                            if (net.code!!.contains(","))
                                StrUtils.right(net.code!!, ",") ?: ""
                            else
                                net.code!!
                    }

                    if (!UiUtils.isEmpty(dto_net_2_getDlg.sengEncode))
                        try {
                            // If the send encoding is unsupported, the raw URL is used unencoded.
                            dto_net_2_getDlg.url = URLEncoderURI.encode(net.url, dto_net_2_getDlg.sengEncode)
                        } catch (e: UnsupportedEncodingException) {
                            dto_net_2_getDlg.url = net.url ?: ""
                            e.printStackTrace()
                        }
                    else
                        dto_net_2_getDlg.url = net.url ?: ""

                    if (!UiUtils.isBlank(net.cookie))
                        dto_net_2_getDlg.headers["Cookie"] = net.cookie!!
                    dto_net_2_getDlg.url =
                        UrlUtils.formatUrl(
                            dto_net_2_getDlg.url,
                            null
                        )
                    // Parsed headers are added to the map, so the Cookie set above is kept unless
                    // net.head has its own Cookie line.
                    if (!net.head.isNullOrEmpty())
                        dto_net_2_getDlg.headers.putAll(HttpUtils.parseHeaders(net.head!!))
                    else
                        dto_net_2_getDlg.headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"

                    if (!UiUtils.isEmpty(net.post)) {
                        val s = net.post!!
                        // A body such as "@abc" is sent whole under the key "@"; "@" alone or "@x"
                        // falls through to key=value parsing.
                        if (s.length > 2 && s.startsWith("@")) {
                            dto_net_2_getDlg.postData = HashMap()
                            dto_net_2_getDlg.postData!!["@"] = s.substring(1)
                        } else {
                            // Escaped "\&" is protected by a placeholder while splitting on "&"
                            val ss = s
                                .replace("\\&", "##dg45EvAx8w#")
                                .split("&")
                            dto_net_2_getDlg.postData = HashMap()
                            // For "a=1&b=x\&y" this yields a=1 and b=x&y. Pairs are skipped when
                            // StrUtils.left or StrUtils.right returns null, or when the key is
                            // empty.
                            for (s1 in ss) {
                                val k = StrUtils.left(s1, "=")
                                if (k != null) {
                                    val l = StrUtils.right(s1, "=")
                                    if (l != null) if (!UiUtils.isEmpty(k))
                                        dto_net_2_getDlg.postData!![k] =
                                            l.replace("##dg45EvAx8w#", "&")
                                }
                            }
                        }
                    }

                    // A User-Agent supplied in net.head is kept; only a missing or empty one is
                    // filled from net.ua.
                    if (dto_net_2_getDlg.headers["User-Agent"].isNullOrEmpty())
                        dto_net_2_getDlg.headers["User-Agent"] = UaUtils.getUa(net.ua)

                    App.log("d", dto_net_2_getDlg.url)
                    try {
                        // Mode 0 passes the timeout to HttpUtils and mode 1 omits it. Any other
                        // value posts a NetWebviewTask to the UI thread, since this code runs on a
                        // worker thread.
                        when (net.mode) {
                            0 -> {
                                HttpUtils.requestWithTimeout(
                                    dto_net_2_getDlg,
                                    timeout,
                                    cacheTime,
                                    defCb
                                )
                            }

                            1 -> {
                                HttpUtils.request(
                                    dto_net_2_getDlg,
                                    cacheTime,
                                    defCb
                                )
                            }

                            else -> {
                                App.runOnUi(
                                    NetWebviewTask(
                                        cacheTime,
                                        dto_net_2_getDlg,
                                        defCb,
                                        timeout
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // An exception's text replaces the invalid-URL message before being
                        // reported.
                        errMsgIfErr = e.toString()
                        defCb.onResult(-1, errMsgIfErr, null)
                    }
                }
            }
        }
        // Waits at most timeout seconds and then returns whether or not a result arrived; a
        // timeout of 0 does not wait for the latch.
        cdl.await(timeout.toLong(), TimeUnit.SECONDS)
    }

}
