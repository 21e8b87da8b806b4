/*
 * Two actions run against the browser activity to enter and leave fullscreen for a web video.
 * Entering lays the view over the whole window and stores it in Manager.fullscreenView. Leaving
 * uses that field to undo it.
 */
package cn.wellalix.utils

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import cn.wellalix.activity.BrowserActivity

/** 全屏显示 view（网页视频）：full 时隐藏状态栏；退出时 listener(false) */
class SetViewFullscreenTask(
    private val listener: (Boolean) -> Unit,
    private val full: Boolean,
    private val view: View
) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) {
        (aty.window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (full) aty.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        Manager.fullscreenView = view
        // Stored here so the closing action can tell the same caller that fullscreen ended.
        CloseFullScreenTask.listener = listener
        listener(true)
    }
}

/** 退出全屏 */
object CloseFullScreenTask : (BrowserActivity) -> Unit {
    var listener: ((Boolean) -> Unit)? = null

    override fun invoke(aty: BrowserActivity) {
        val view = Manager.fullscreenView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        aty.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        Manager.fullscreenView = null
        listener?.invoke(false)
        // Cleared so each listener hears false only once.
        listener = null
    }
}
