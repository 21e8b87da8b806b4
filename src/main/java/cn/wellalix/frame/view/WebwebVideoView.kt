package cn.wellalix.frame.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.page.web.WebKt

/**
 * 网页视频全屏时的容器：放网页交出的视频 view
 */
class WebwebVideoView(context: Context) : FrameLayout(context) {

    var web: WebKt? = null

    fun setVideo(web: WebKt, view: View) {
        this.web = web
        setBackgroundColor(Color.BLACK)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
