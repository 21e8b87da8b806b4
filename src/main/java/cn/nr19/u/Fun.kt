/*
 * Small helpers: an MD5 hex digest of the text's UTF-8 bytes, dp-to-pixel conversion, and date
 * formatting.
 */
package cn.nr19.u

import android.content.Context
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 常用函数
 */
object Fun {

    /** 32 位小写 MD5 */
    fun getMD5(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
     */
    fun dp2px(ctx: Context, dp: Int): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

    /** 时间格式化，second 为 true 时 time 以秒计，否则以毫秒计 */
    fun time2String(time: Long, format: String, second: Boolean): String =
        SimpleDateFormat(format).format(Date(if (second) time * 1000 else time))
}
