// Stand-in for DKPlayer's BaseVideoController: a layer over the VideoView that holds the control
// components, attaches them to the player and passes on states, progress, show/hide and lock.
package com.dueeeke.videoplayer.controller

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dueeeke.videoplayer.player.VideoView

open class BaseVideoController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private lateinit var controlWrapper: ControlWrapper
    private val components = ArrayList<IControlComponent>()
    var isShowing = false
        private set
    var isLocked = false
        private set

    fun setMediaPlayer(player: VideoView) {
        controlWrapper = ControlWrapper(player)
        components.forEach { it.attach(controlWrapper) }
    }

    fun addControlComponent(vararg list: IControlComponent) {
        for (component in list) {
            components.add(component)
            if (::controlWrapper.isInitialized) component.attach(controlWrapper)
            addView(component.getView())
        }
    }

    /**
     * Components get null in place of an animation, and no timer hides the controller again;
     * DKPlayer's controller hands them its show and hide animations and fades out after a timeout.
     */
    open fun show() {
        isShowing = true
        components.forEach { it.onVisibilityChanged(true, null) }
    }

    open fun hide() {
        isShowing = false
        components.forEach { it.onVisibilityChanged(false, null) }
    }

    open fun setLocked(locked: Boolean) {
        isLocked = locked
        components.forEach { it.onLockStateChanged(locked) }
    }

    open fun setPlayState(playState: Int) = components.forEach { it.onPlayStateChanged(playState) }

    open fun setPlayerState(playerState: Int) = components.forEach { it.onPlayerStateChanged(playerState) }

    open fun setProgress(duration: Int, position: Int) = components.forEach { it.setProgress(duration, position) }
}
