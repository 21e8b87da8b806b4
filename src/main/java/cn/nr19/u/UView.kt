/*
 * View helpers for screen positions and image tint.
 */
package cn.nr19.u

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

/**
 * 视图小工具
 */
object UView {

    /** 视图左上角在屏幕上的 x */
    fun getX(view: View): Float {
        val location = IntArray(2)
        // Coordinates are relative to the whole screen, not to the parent or the window.
        view.getLocationOnScreen(location)
        return location[0].toFloat()
    }

    /** 视图左上角在屏幕上的 y */
    fun getY(view: View): Float {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1].toFloat()
    }

    /** 给图片着色 */
    fun setTint(img: ImageView, color: Int) {
        // The same color applies to every state of the image.
        img.imageTintList = ColorStateList.valueOf(color)
    }
}
