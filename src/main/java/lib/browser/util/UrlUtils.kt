/*
 * Helpers for URLs found in pages: host and extension extraction, http/ftp checks, resolving
 * relative links, cleaning escaped links, and picking out audio and video links by extension or by
 * a user pattern. resolveType, parseVideo and matchVideo call back only on a hit and do nothing
 * otherwise.
 */
package lib.browser.util

import android.net.Uri
import java.net.URL
import java.util.regex.Pattern

/**
 * 网址工具
 */
object UrlUtils {

    // 音视频资源的扩展名（ts 为视频分片，不算在内）
    val MEDIA = listOf("m3u8", "mp4", "flv", "webm", "mkv", "mov", "avi", "3gp", "m4v", "mp3", "m4a", "flac")

    fun getHost(url: String): String? = Uri.parse(url).host

    /** 路径的扩展名（小写），没有时为 null */
    fun getExtension(url: String): String? {
        val ext = (Uri.parse(url).path ?: return null).substringAfterLast('/').substringAfterLast('.', "")
        return if (ext.isEmpty() || !ext.all { it.isLetterOrDigit() }) null else ext.lowercase()
    }

    /** 资源类型：扩展名 */
    fun getType(url: String): String? = getExtension(url)

    /** http、https 或 ftp 网址 */
    fun isUrl(str: String): Boolean = Regex("^(?i)(https?|ftp)://\\S+$").matches(str.trim())

    /** url 相对 base 的完整地址 */
    fun getAbsoluteUrl(url: String, base: String): String = try {
        // Any failure, such as an invalid base, returns url unchanged.
        URL(URL(base), url).toString()
    } catch (e: Exception) {
        url
    }

    /**
     * 整理地址：有 base 时取完整地址；没有协议的域名（example.com/a）加上 http://
     */
    fun formatUrl(url: String, base: String?): String {
        val u = url.trim()
        return when {
            base != null -> getAbsoluteUrl(u, base)
            // Needs a dotted host ending in two or more letters, so "localhost/a" stays as it is.
            !u.contains("://") && Regex("^[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}(:\\d+)?([/?#]\\S*)?$").matches(u) -> "http://$u"
            else -> u
        }
    }

    /** 从网页代码中取出的地址：去掉转义，补上协议 */
    fun normalize(url: String): String {
        val u = url.replace("\\/", "/").replace("&amp;", "&")
        return if (u.startsWith("//")) "http:$u" else u
    }

    /** 音视频资源（含 ts 分片）回调 (地址, 类型) */
    fun resolveType(url: String, callback: (String, String) -> Unit) {
        val type = getType(url) ?: return
        if (type in MEDIA || type == "ts") callback(url, type)
    }

    /** 音视频资源回调 (地址, 类型) */
    fun parseVideo(url: String, listener: (String, String) -> Unit) {
        resolveType(url) { u, type -> if (type != "ts") listener(u, type) }
    }

    /** 有正则时回调地址中第一个匹配（不分大小写），否则同 parseVideo */
    fun matchVideo(url: String, reg: String?, listener: (String, String) -> Unit) {
        if (reg.isNullOrBlank()) return parseVideo(url, listener)
        val matcher = Pattern.compile(reg, Pattern.CASE_INSENSITIVE).matcher(url)
        // The type comes from the raw match and is "" when it has no extension. An invalid pattern
        // makes Pattern.compile throw.
        if (matcher.find()) listener(normalize(matcher.group()), getType(matcher.group()) ?: "")
    }
}
