/*
 * A web view that plays one video URL inside a generated HTML page holding a video element with id
 * videoPlay, and reports its state back to Kotlin. On every time update, the page calls the webmx
 * bridge, which records the position in milliseconds and forwards it to videoListener and
 * videoInfoListener. The chosen speed is kept in speed and written into the page's playbackRate,
 * either by setSpeed once progress has been reported or by the chrome client. onPause and onResume
 * call the page's pauseVideo and resumeVideo functions before pausing or resuming the view's
 * timers.
 */
package cn.wellalix.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import lib.common.util.ui.UiUtils
import cn.wellalix.config.App
import cn.wellalix.frame.vue.videoplayer.VideoInfoType
import cn.wellalix.utils.DiaUtils
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebView

class X5PlayView : WebView {
    private var xCustomView: View? = null

    constructor(context: Context?) : super(context) {
        // The bridge name must match the webmx object that the script in play calls. The chrome
        // client gets this view so it can read speed.
        addJavascriptInterface(JsBridge(), "webmx")
        setWebChromeClient(X5PlayViewChromeClient(this))
        initSettings()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initSettings() {
        val webSetting = settings
        webSetting.javaScriptEnabled = true
        webSetting.allowContentAccess = true
        webSetting.setSupportMultipleWindows(true)
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        // Lets the page's autoplay attribute start playback without a tap.
        webSetting.mediaPlaybackRequiresUserGesture = false
        webSetting.setGeolocationEnabled(false)
        webSetting.setNeedInitialFocus(false)
        if (x5WebViewExtension != null) {
            settingsExtension.setShouldTrackVisitedLinks(true)
            val data = Bundle()
            data.putBoolean("standardFullScreen", false) //true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", true) //false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1) //1：以页面内开始，2：以全屏开始
            x5WebViewExtension.invokeMiscMethod("setVideoParams", data)
        } else {
            DiaUtils.alert(
                "\u672a\u6210\u529f\u52a0\u8f7dX5\u5185\u6838\n\n\u8bf7\u5728\u8bbe\u7f6e \u7f51\u9875\u8bbe\u7f6e \u5c06\u5185\u6838\u8bbe\u7f6e\u4e3aX5\uff0c\u7136\u540e\u9009\u62e9X5\u8c03\u8bd5\u8fdb\u884c\u6d4b\u8bd5\u540e\u4f7f\u7528\u3002",
            )
        }
    }

    fun getChileView(childView: View?) {
        if (childView !is ViewGroup) {
            return
        }
        val parentView: ViewGroup = childView
        val count = parentView.childCount
        if (count == 1 && parentView.getChildAt(0) is ViewGroup) {
            val child = parentView.getChildAt(0) as ViewGroup
        }
    }

    /** 在网页播放器中从 progress（毫秒）开始播放 */
    fun play(url: String, progress: Long) {
        // startProgress is in milliseconds and is divided by 1000.0 for currentTime, so 90500
        // becomes 90.5 seconds. The update hook reports the floor of currentTime times 1000, so
        // 12.3456 s arrives as 12345.
        setStartProgress(progress.toInt())
        // Gson turns the URL into a quoted, escaped JSON string, which is also a valid JavaScript
        // string literal.
        val html = "<html><body style='margin:0;background:#000'>" +
            "<video id='videoPlay' controls autoplay style='width:100%;height:100%'></video><script>" +
            "var v=document.getElementById('videoPlay');v.src=" + Gson().toJson(url) + ";" +
            "v.currentTime=" + startProgress / 1000.0 + ";" +
            "v.ontimeupdate=function(){webmx.progress(Math.floor(v.currentTime*1000))};" +
            "function pauseVideo(){v.pause()}function resumeVideo(){v.play()}</script></body></html>"
        // The video URL is also the base URL, so the page's origin and any relative paths resolve
        // against it.
        loadDataWithBaseURL(url, html, "text/html", "utf-8", null)
    }

    fun onKill() {
        destroy()
    }


    override fun onPause() {
        App.withActivity() {
            this.evaluateJavascript("pauseVideo()") { }
            super.pauseTimers()
            super.onPause()
        }
    }

    override fun onResume() {
        App.withActivity() {
            this.evaluateJavascript("resumeVideo()") { }
            super.resumeTimers()
            super.onResume()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
    }


    internal var speed: String? = null
    private var curProgress: Int = 0
    private var startProgress: Int = 0


    var videoListener: ((info: VideoInfoType, nFlag: Int) -> Unit)? =
        null

    var videoInfoListener: ((sUrl: String?, progress: Int) -> Unit)? =
        null


    fun setSpeed(nSpeed: String?) {
        // An empty speed is ignored. Until a non-zero position is reported, the value is only
        // stored, because curProgress stays 0 before that.
        if (UiUtils.isEmpty(nSpeed)) return
        speed = nSpeed
        if (curProgress > 0) this.evaluateJavascript("document.getElementById('videoPlay').playbackRate=" + speed,
            null)
    }


    public fun setStartProgress(nStart: Int) {
        startProgress = nStart
    }

    inner class JsBridge {
        @JavascriptInterface
        fun fullscreenStateChange(flag: Int) {
            videoListener?.invoke(VideoInfoType.info_fullscreen_change, flag)
        }

        @JavascriptInterface
        fun progress(nProgress: Int) {
            // nProgress is in milliseconds from the page. videoInfoListener gets a null URL here,
            // while videoInfo below passes 0 as the progress.
            curProgress = nProgress
            videoListener?.invoke(VideoInfoType.info_progress_change, nProgress)
            videoInfoListener?.invoke(null, nProgress)
        }

        @JavascriptInterface
        fun canplay(title: String?) {

        }

        @JavascriptInterface
        fun callback(title: String?) {
            if (UiUtils.isEmpty(title)) return;
        }

        @JavascriptInterface
        fun videoInfo(sInfo: String) {
            videoInfoListener?.invoke(sInfo, 0)
        }
    }

}
