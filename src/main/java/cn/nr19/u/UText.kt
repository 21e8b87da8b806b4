/*
 * Text helpers for cutting a string around markers, parsing numbers, and formatting durations and
 * file names.
 */
package cn.nr19.u

import lib.browser.util.StrUtils

/**
 * 文本截取与转换
 */
object UText {

    /** 前 n 个字符 */
    fun Left(str: String, n: Int): String = str.take(n)

    /** 从 start 起第一个 sub 左边的文本，找不到返回 null */
    fun Left(str: String, start: Int, sub: String): String? {
        // The search starts at start, but the result always begins at 0: Left("a,b,c", 2, ",")
        // gives "a,b".
        val i = str.indexOf(sub, start)
        return if (i < 0) null else str.substring(0, i)
    }

    /** 第一个 sub 右边的文本，找不到返回 null */
    fun Right(str: String, sub: String): String? = StrUtils.after(str, sub)

    /** start 与其后第一个 end 之间的文本，找不到返回 null */
    fun Center(str: String, start: String, end: String): String? {
        val r = Right(str, start) ?: return null
        val i = r.indexOf(end)
        return if (i < 0) null else r.substring(0, i)
    }

    /**
     * Spaces are trimmed first; anything that is still not a whole number, such as 12a, gives 0.
     */
    fun toInt(str: String): Int = str.trim().toIntOrNull() ?: 0

    /** 毫秒转 时:分:秒，无小时则 分:秒 */
    fun stringForTime(ms: Long): String {
        val s = ms / 1000
        // 3,725,000 ms gives 01:02:05 and 125,000 ms gives 02:05; parts under one second are
        // dropped.
        return if (s >= 3600) "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
        else "%02d:%02d".format(s / 60 % 60, s % 60)
    }

    /** 路径最后一段（去掉 ? 后的参数），没有则返回 null */
    fun getFileName(path: String): String? =
        path.substringBefore("?").substringAfterLast("/").ifEmpty { null }

    fun equals(str: String, str2: String): Boolean = str == str2
}
