// Stand-in for DKPlayer's VideoView: a plain video device with no decoder. It keeps the url,
// headers, play and player states, position, duration, buffered percentage, speed and screen
// scale; playing advances nothing by itself. State changes and seeks go to the attached controller.
package com.dueeeke.videoplayer.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dueeeke.videoplayer.controller.BaseVideoController

open class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var url: String? = null
        private set
    var headers: Map<String, String>? = null
        private set
    var currentPlayState = STATE_IDLE
        private set
    var currentPlayerState = PLAYER_NORMAL
        private set
    var currentPosition = 0L
        private set
    var duration = 0L
    var bufferedPercentage = 0
    var speed = 1f
    // 画面比例（序号）：只记下，没有画面
    var screenScaleType = 0
    private var videoController: BaseVideoController? = null

    val isPlaying get() = currentPlayState == STATE_PLAYING
    val isFullScreen get() = currentPlayerState == PLAYER_FULL_SCREEN
    val isTinyScreen get() = currentPlayerState == PLAYER_TINY_SCREEN

    fun setUrl(url: String, headers: Map<String, String>?) {
        this.url = url
        this.headers = headers
    }

    fun setVideoController(controller: BaseVideoController?) {
        videoController?.let { removeView(it) }
        videoController = controller
        if (controller == null) return
        controller.setMediaPlayer(this)
        addView(controller)
        controller.setPlayerState(currentPlayerState)
        controller.setPlayState(currentPlayState)
    }

    /**
     * This jumps straight to the playing state; DKPlayer's start() from idle passes through
     * preparing and prepared first.
     */
    fun start() = setPlayState(STATE_PLAYING)

    fun pause() {
        if (isPlaying) setPlayState(STATE_PAUSED)
    }

    fun resume() {
        if (currentPlayState == STATE_PAUSED) setPlayState(STATE_PLAYING)
    }

    fun release() {
        currentPosition = 0
        setPlayState(STATE_IDLE)
    }

    fun seekTo(position: Long) {
        currentPosition = position
        // Nothing moves the position while playing, and progress reaches the controller only when
        // it is pushed here or by setPlayState; DKPlayer's controller polls progress on its own.
        videoController?.setProgress(duration.toInt(), position.toInt())
    }

    fun setPlayState(playState: Int) {
        currentPlayState = playState
        keepScreenOn = playState == STATE_PLAYING
        videoController?.setPlayState(playState)
        videoController?.setProgress(duration.toInt(), currentPosition.toInt())
    }

    fun setPlayerState(playerState: Int) {
        currentPlayerState = playerState
        videoController?.setPlayerState(playerState)
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_PLAYING = 3
        const val STATE_PAUSED = 4
        const val STATE_PLAYBACK_COMPLETED = 5

        const val PLAYER_NORMAL = 10
        const val PLAYER_FULL_SCREEN = 11
        const val PLAYER_TINY_SCREEN = 12
    }
}
