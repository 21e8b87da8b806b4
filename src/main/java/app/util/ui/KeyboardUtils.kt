/*
 * Shows or hides the soft keyboard for one view through the system InputMethodManager.
 */
package app.util.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /** hide 为 true 时收起软键盘，否则让 view 获得焦点并弹出软键盘 */
    @JvmStatic
    fun toggleSoftInput(ctx: Context, view: View, hide: Boolean) {
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (hide) imm.hideSoftInputFromWindow(view.windowToken, 0)
        else {
            // Focus comes first because the input method only opens for the view that holds focus.
            view.requestFocus()
            imm.showSoftInput(view, 0)
        }
    }
}
