/*
 * On click, dismisses the given dialog and then finishes the current browser activity.
 */
package cn.wellalix.config

import android.app.Dialog
import android.view.View

/**
 * 不同意欢迎对话框的协议：关闭对话框并退出
 */
class WelcomeNoListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        App.aty.finish()
    }
}
