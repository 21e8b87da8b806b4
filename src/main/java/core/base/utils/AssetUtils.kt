/*
 * Reads a whole assets file as text, closing the stream, and maps any IOException to null.
 */
package core.base.utils

import android.content.Context
import java.io.IOException

/**
 * assets 中的文件
 */
object AssetUtils {

    /** 读取文本，读不到返回 null */
    fun read(ctx: Context, path: String): String? = try {
        ctx.assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}
