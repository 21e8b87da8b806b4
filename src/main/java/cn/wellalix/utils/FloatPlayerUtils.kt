/*
 * Keeps a single DfPlayer floating over the activity's decor view. play creates it on first use
 * and reuses it afterwards. close releases it, detaches it and clears the reference, so the next
 * play builds a new one.
 */
package cn.wellalix.utils

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.wellalix.config.App

import common.base.player.DfPlayer

/**
 * 悬浮播放器：内置播放器以小窗浮在浏览器界面右下角，换页时继续播放
 */
object FloatPlayerUtils {

    var player: DfPlayer? = null
        private set

    /** 在小窗中从 progress（毫秒）开始播放 */
    fun play(name: String, url: String, headers: Map<String, String>?, progress: Long) {
        App.withActivity { aty ->
            val p = player ?: DfPlayer(aty).also {
                // The window is 3/5 of the screen width at 16:9, e.g. 648×364 on a screen 1080 px
                // wide.
                val width = aty.resources.displayMetrics.widthPixels * 3 / 5
                (aty.window.decorView as ViewGroup).addView(it,
                    FrameLayout.LayoutParams(width, width * 9 / 16, Gravity.END or Gravity.BOTTOM))
                it.controller.setFloatMode(true)
                player = it
            }
            p.setNTitle(name)
            p.play(url, progress, headers)
        }
    }

    /** 停止播放并关闭小窗 */
    fun close() {
        App.post {
            player?.let {
                it.release()
                (it.parent as? ViewGroup)?.removeView(it)
            }
            player = null
        }
    }
}
