/*
 * Hands plain text to the system share chooser, so the user picks which app receives it.
 */
package core.base.utils

import android.content.Context
import android.content.Intent

/**
 * 系统功能
 */
object AndroidUtils {

    /** 把文字分享给其它应用；title 为选择框的标题 */
    fun share(ctx: Context, title: String?, text: String) {
        ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), title))
    }
}
