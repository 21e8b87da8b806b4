/*
 * Hosts a web page's fullscreen video view and drives the page's video through injected JavaScript
 * instead of through the view. Every touch goes both to the video view and to the inherited
 * gesture handling. ACTION_DOWN first refreshes duration and position from the page.
 */
package cn.wellalix.frame.view

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import cn.wellalix.page.web.WebKt

/**
 * 网页视频全屏时的容器：放网页交出的视频 view，触摸同时交给 WebviewVideoGesture 的手势（拖动调进度、
 * 音量、亮度，双击播放/暂停，长按倍速）。时长、位置与播放控制作用于网页中的第一个 video 元素
 */
class WebwebVideoView(context: Context) : WebviewVideoGesture(context) {

    private var web: WebKt? = null
    private var video: View? = null

    // 毫秒，按下时从网页读取
    override var duration = 0
        private set
    override var currentPosition = 0
        private set

    fun setVideo(web: WebKt, view: View) {
        this.web = web
        video = view
        setBackgroundColor(Color.BLACK)
        // 放在手势提示的下面
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        readVideo()
    }

    private fun js(code: String, callback: ((String) -> Unit)? = null) =
        web?.runJs("(function(){var v=document.querySelector('video');if(!v)return '';$code})()", callback)

    private fun readVideo() = js("return v.duration*1000+','+v.currentTime*1000") {
        // Values change only when this callback runs. Example: "125000.5,3000" gives duration
        // 125000 and position 3000. A non-finite duration, such as a live stream's Infinity, gives
        // 0, and a result without two parts leaves both values unchanged.
        val p = it.trim('"').split(",")
        if (p.size == 2) {
            duration = p[0].toDoubleOrNull()?.takeIf { d -> d.isFinite() }?.toInt() ?: 0
            currentPosition = p[1].toDoubleOrNull()?.toInt() ?: 0
        }
    }

    override fun seekTo(p: Long) {
        // Milliseconds become seconds: 90000 becomes 90.0.
        js("v.currentTime=" + p / 1000.0)
    }

    override fun togglePlay() {
        js("if(v.paused)v.play();else v.pause()")
    }

    override fun setPlaySpeed(speed: String) {
        // Speed text that is not a number falls back to 1.
        js("v.playbackRate=" + (speed.toFloatOrNull() ?: 1f))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) readVideo()
        video?.dispatchTouchEvent(ev)
        onTouchEvent(ev)
        // Always true, so this view consumes every touch sequence itself.
        return true
    }
}
