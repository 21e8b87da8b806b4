/*
 * Tip bar for a page that asks to open another app. Its countdown writes the remaining count onto
 * the cancel button and calls the listener's close when it runs out.
 */
package lib.ui.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import m.you.hou.R
import support.web.util.CountdownTimer

/**
 * 网页请求打开第三方应用时的提示条：打开、取消，倒计时结束自动关闭
 */
class OpenAppTipsView(context: Context) : FrameLayout(context) {

    interface OnTipsListener {
        /** id：0 打开，1 取消 */
        fun onClick(id: Int, isChecked: Boolean)

        fun close()
    }

    var listener: OnTipsListener? = null

    val timer = CountdownTimer(object : CountdownTimer.Listener {
        override fun onTick(i: Int) {
            // For example, a tick of 3 shows the cancel text followed by "(3)".
            findViewById<TextView>(R.id.buttonCancel).text = context.getString(R.string.cancel) + "(" + i + ")"
        }

        override fun onFinish() {
            listener?.close()
        }
    })

    init {
        View.inflate(context, R.layout.view_open_app_tips, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops ticks once the view leaves the window.
        timer.cancel()
    }
}
