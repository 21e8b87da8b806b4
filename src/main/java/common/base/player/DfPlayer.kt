/*
 * Wraps the dkplayer VideoView with its VmController and starts playback at a saved position with
 * the app's speed setting. For full screen it moves itself into the activity's decor view,
 * remembering its old parent, layout params and player state so it can restore them on the way
 * back.
 */
package common.base.player

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager

import cn.nr19.dkplayer.VmController
import cn.wellalix.config.AppInfo

import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils

/**
 * 内置播放器：播放器（VideoView）与控制层 VmController。全屏时移到窗口最上层，退出时放回原处
 */
class DfPlayer(context: Context) : VideoView(context) {

    val controller = VmController(context, this)

    var title = ""
        private set

    // 全屏前所在的位置
    private var normalParent: ViewGroup? = null
    private var normalParams: ViewGroup.LayoutParams? = null
    private var normalState = PLAYER_NORMAL

    init {
        setVideoController(controller)
    }

    fun setNTitle(name: String) {
        title = name
        controller.setTitle(name)
    }

    /** 从 progress（毫秒）开始播放 */
    fun play(url: String, progress: Long, headers: Map<String, String>?) {
        // Drops any previous source before the new URL and headers are set. The seek is set before
        // start so that playback begins at progress.
        release()
        setUrl(url, headers)
        seekTo(progress)
        controller.setSpeed(AppInfo.videoSpeed.toFloat())
        start()
        controller.show()
    }

    fun toggleFullScreen() {
        // Does nothing when the context leads to no activity.
        val activity = PlayerUtils.scanForActivity(context) ?: return
        val decor = activity.window.decorView as ViewGroup
        if (isFullScreen) {
            decor.removeView(this)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // If the player had no ViewGroup parent before full screen, it is only removed from
            // the decor view here.
            normalParent?.addView(this, normalParams)
            normalParent = null
            setPlayerState(normalState)
        } else {
            normalParent = parent as? ViewGroup
            normalParams = layoutParams
            normalState = currentPlayerState
            normalParent?.removeView(this)
            decor.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setPlayerState(PLAYER_FULL_SCREEN)
        }
        controller.show()
    }

    /** 全屏时返回键退出全屏 */
    fun onBack(): Boolean {
        if (!isFullScreen) return false
        toggleFullScreen()
        return true
    }
}
