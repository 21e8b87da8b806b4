package cn.wellalix.utils

import android.view.View
import android.view.ViewGroup

/**
 * 悬浮播放器：显示中的悬浮窗口
 */
object FloatPlayerUtils {

    var floatView: View? = null

    /** 关闭悬浮播放 */
    fun close() {
        floatView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        floatView = null
    }
}
