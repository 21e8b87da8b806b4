/*
 * Cuts text around the first or last occurrence of a separator.
 */
package lib.browser.util

/**
 * 文本截取：找不到分隔文本时返回 null
 */
object StrUtils {

    /** 第一个 sub 左边的文本 */
    fun before(str: String, sub: String): String? {
        // For example, with "a=b=c" and "=": before gives "a", after gives "b=c" and textLastRight
        // gives "c".
        val i = str.indexOf(sub)
        return if (i < 0) null else str.substring(0, i)
    }

    /** 第一个 sub 右边的文本 */
    fun after(str: String, sub: String): String? {
        val i = str.indexOf(sub)
        return if (i < 0) null else str.substring(i + sub.length)
    }

    /** 最后一个 sub 右边的文本 */
    fun textLastRight(str: String, sub: String): String? {
        val i = str.lastIndexOf(sub)
        return if (i < 0) null else str.substring(i + sub.length)
    }
}
