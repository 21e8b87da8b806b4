/*
 * Runs one request described by a NetItem and reports the outcome to a NetListener. A file: URL is
 * read from disk as UTF-8 text inside the Pw callback, and other non-http URLs are rejected. With
 * a positive cacheTime, a stored body in the "net" FileCache is returned together with the save
 * time from the CacheSql table. Otherwise a ReadApi.NetData is filled with encodings, URL, cookie,
 * headers, POST fields and User-Agent, and net.mode picks ReadApi.netA, ReadApi.netS or
 * SengModeTwo.
 */
package cn.wellalix.utils.net

import android.Manifest
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.CacheSql
import cn.wellalix.utils.Pw
import core.app.helper.FileCache
import core.app.helper.net.NetClient
import core.app.helper.net.NetErrorListener
import core.app.helper.net.NetListener
import core.app.helper.net.ReadApi
import core.app.helper.net.URLEncoderURI
import core.base.common.Fun
import core.base.common.TextCut
import m.you.hou.R
import org.litepal.LitePal
import tools.text.check.util.UiUtils
import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.util.HashMap

internal class SengAction(
        private val net: NetItem,
        private val listener: NetListener,
        b1: NetErrorListener?,
        private val cacheTime: Long,
        private val headers: MutableMap<String, String>?
) : () -> Unit {
    /**
     * Optional second listener that is told about illegal links and about the start of a network
     * request.
     */
    private var errorListener: NetErrorListener? = b1

    override operator fun invoke() {

        val url = net.url
        // A null or empty URL, or one longer than 1000 characters, is rejected before any other
        // check.
        if (UiUtils.isEmpty(url) || url!!.length > 1000) {
            listener.onError(App.getString(R.string.网址无效) + "：" + (net.url ?: ""))
            return
        }
        // The text TextCut.before returns ahead of ":" must equal "file" exactly, so this match is
        // case-sensitive, unlike the http check below.
        if ("file".equals(TextCut.before(url, ":"))) {
            Pw({ b ->
                if (b) {
                    var f: String? = null
                    val path = net.url!!.removePrefix("file://")
                    var exists = false
                    try {
                        exists = File(path).exists()
                    } catch (e: Exception) {
                        // an unreadable path is reported as a missing file
                    }
                    if (exists) {
                        try {
                            val file = File(path)
                            // Any exception while reading leaves f null, which is then reported as
                            // a missing file.
                            f = FileInputStream(file).use { fi ->
                                val buffer = ByteArray(fi.available())
                                fi.read(buffer)
                                String(buffer, Charsets.UTF_8)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (f == null) {
                        listener.onError(App.getString(R.string.找不到文件) + "：" + net.url!!)
                    } else listener.onSuccess(f, System.currentTimeMillis(), null)
                } else {
                    listener.onError("未给予文件读写权限")
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        if (!net.url!!.startsWith("http", true)) {
            listener.onError("非法链接 " + net.url)
            if (errorListener != null) errorListener!!.onError("非法链接 " + net.url)
            return
        }

        // A cacheTime of zero or less always skips the cache and goes to the network.
        if (cacheTime > 0) {
            val c = openCache("net")
            val rrr = c.get(net.url!!)
            if (rrr != null) {
                val c2 = openCache("net")
                // The CacheSql row is found by the URL's MD5 and the cache's sort, and its time
                // gives when the body was stored; if no row exists, 0 is reported.
                val sign = Fun.getMD5(net.url)
                val sql = LitePal.where("sign=? and sort=?", sign, c2.sort).findFirst(CacheSql::class.java)
                listener.onSuccess(rrr, sql?.time ?: 0L, null)
                return
            }
        }

        val readyPare = ReadApi.NetData()
        if (headers != null) readyPare.headers = headers
        // net.code has the form "send,read", so "gbk,utf-8" sets sengEncode to "gbk" and
        // readEncode to "utf-8", while a lone "utf-8" sets both.
        val code = net.code
        if (!code.isNullOrEmpty()) {
            if (code.contains(",")) {
                readyPare.sengEncode = TextCut.before(code, ",") ?: ""
                readyPare.readEncode = TextCut.after(code, ",") ?: ""
            } else {
                readyPare.sengEncode = code
                readyPare.readEncode = code
            }
        }
        // The URL is encoded with the send encoding only when one is set, and an unsupported
        // charset falls back to the raw URL.
        if (!UiUtils.isEmpty(readyPare.sengEncode)) {
            try {
                readyPare.url = URLEncoderURI.encode(net.url, readyPare.sengEncode)
            } catch (e: UnsupportedEncodingException) {
                readyPare.url = net.url ?: ""
                e.printStackTrace()
            }
        } else readyPare.url = net.url ?: ""
        // Cookie is set before the head lines are parsed, so a Cookie line in net.head replaces
        // it.
        if (!UiUtils.isBlank(net.cookie)) readyPare.headers["Cookie"] = net.cookie!!
        // The default Accept header is added only when net.head is empty, and head lines with no
        // key or value are skipped.
        if (!UiUtils.isEmpty(net.head)) {
            // full-width colons are accepted as header separators
            val head = net.head!!.replace("：", ":")
            for (line in head.split("\n")) {
                val key = TextCut.before(line, ":")
                if (key != null) {
                    val value = TextCut.after(line, ":")
                    if (value != null && !UiUtils.isEmpty(key)) readyPare.headers[key] = value
                }
            }
        } else readyPare.headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
        if (!UiUtils.isEmpty(net.post)) {
            val post = net.post!!
            // A body starting with "@" and longer than two characters is stored whole, minus the
            // "@", under the single key "@"; shorter inputs such as "@x" are parsed as form
            // fields.
            if (post.length > 2 && post.startsWith("@")) {
                val map = HashMap<String, String>()
                readyPare.post = map
                map["@"] = post.substring(1)
            } else {
                // escaped "\&" is kept inside values instead of splitting on it
                val s = post.replace("\\&", "##dg45EvAx8w#")
                readyPare.post = HashMap()
                // For example, "a=1\&2&b=3" yields a="1&2" and b="3".
                for (item in s.split("&")) {
                    val key = TextCut.before(item, "=")
                    if (key != null) {
                        val value = TextCut.after(item, "=")
                        if (value != null && !UiUtils.isEmpty(key)) {
                            readyPare.post!![key] = value.replace("##dg45EvAx8w#", "&")
                        }
                    }
                }
            }
        }
        // A User-Agent from NetClient.getUserAgent(net.ua) is used only when neither the headers
        // argument nor net.head supplied one.
        if (readyPare.headers["User-Agent"].isNullOrEmpty()) {
            readyPare.headers["User-Agent"] = NetClient.getUserAgent(net.ua)
        }

        // onStart fires only on the network path, never for file, illegal-link or cache-hit
        // returns.
        if (errorListener != null) errorListener!!.onStart(net.mode)
        val callback = object : NetListener {
            override fun onError(errmsg: String) {
                listener.onError(errmsg)
            }

            override fun onSuccess(code: String, time: Long, map: Map<String, String>?) {
                listener.onSuccess(code, time, map)
            }
        }

        try {

            // Any other mode value starts no request and calls neither listener method.
            when (net.mode) {
                0 -> ReadApi.netA(readyPare, cacheTime, callback)
                1 -> ReadApi.netS(readyPare, cacheTime, callback)
                2 -> App.runOnUi(SengModeTwo(this, readyPare))
            }
        } catch (eee: java.lang.Exception) {
            eee.printStackTrace()
            listener.onError((eee.toString() + "地址：" + readyPare.url + "\n编码：" + readyPare.sengEncode + "," + readyPare.readEncode + "\n" +
                    (readyPare.headers?.let { map ->
                        val keys = map.keys
                        val sb = StringBuilder()
                        for (k in keys) sb.append(k).append("：").append(map[k]).append("\n")
                        sb.toString()
                    } ?: "") +
                    if (readyPare.post != null) "post：" + readyPare.post!!.entries.joinToString("") { "\n  >> ${it.key}=${it.value}" }
                    else ""
                    ).trimIndent())
        }
    }

    // Makes sure the cache folder exists before the cache is opened.
    private fun openCache(key: String): FileCache {
        val dir = File(AppInfo.cachePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return FileCache(key)
    }

}
