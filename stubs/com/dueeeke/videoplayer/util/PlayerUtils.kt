// Stand-in for DKPlayer's PlayerUtils: time text, screen width, the activity behind a context and
// whether a touch starts at the screen's side edge (where system gestures live).
package com.dueeeke.videoplayer.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.view.MotionEvent
import android.view.WindowManager
import java.util.Locale

object PlayerUtils {

    /** 毫秒转为 mm:ss，满一小时为 h:mm:ss */
    fun stringForTime(timeMs: Int): String {
        val seconds = timeMs / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** 屏幕宽度，[isIncludeNav] 为 true 时含导航栏 */
    fun getScreenWidth(context: Context, isIncludeNav: Boolean): Int {
        if (!isIncludeNav) return context.resources.displayMetrics.widthPixels
        val size = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(size)
        return size.x
    }

    fun scanForActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> scanForActivity(context.baseContext)
        else -> null
    }

    /** 触摸点是否在屏幕左右边缘 40dp 内 */
    fun isEdge(context: Context, e: MotionEvent?): Boolean {
        // A null event gives false here; DKPlayer's isEdge reads the event with no null check.
        if (e == null) return false
        val edge = 40 * context.resources.displayMetrics.density
        return e.rawX < edge || e.rawX > getScreenWidth(context, true) - edge
    }
}
