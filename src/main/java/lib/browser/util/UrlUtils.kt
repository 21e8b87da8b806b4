package lib.browser.util

/**
 * 网址
 */
object UrlUtils {

    /** http、https 或 ftp 网址 */
    fun isUrl(str: String): Boolean = Regex("^(?i)(https?|ftp)://\\S+$").matches(str.trim())
}
