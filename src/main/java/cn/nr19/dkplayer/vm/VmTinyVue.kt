/*
 * A small overlay for the player's tiny-screen mode that inflates its own layout, starts hidden
 * and hands taps on its three buttons to clickListener. The player must call attach before the
 * other callbacks, because they read the stored ControlWrapper. onVisibilityChanged shows the
 * overlay only while that wrapper reports tiny screen. onPlayStateChanged keeps the selected flag
 * of btnPlay in step with playback.
 */
package cn.nr19.dkplayer.vm

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView

import m.you.hou.R

/**
 * Tiny播放模式
 */
class VmTinyVue : FrameLayout, IControlComponent {

    /**
     * Receives the tapped button view; while it is null, taps do nothing.
     */
    var clickListener:((View)->Unit)? = null
    /**
     * Set only by attach; reading it earlier throws, since it is lateinit.
     */
    private lateinit var controlWrapper: ControlWrapper

    @BindView(R.id.btnPlay)
    lateinit var btnPlay:ImageView;

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    init {
        // Inflating must come before ButterKnife.bind, because binding looks up btnPlay and the
        // clicked ids among the inflated children.
        View.inflate(context,R.layout.vm_tiny,this)
        ButterKnife.bind(this)
        this.visibility = View.GONE
    }

    @OnClick(R.id.btnPlay,R.id.btnfull,R.id.btnExit)
    fun click(view: View){
        clickListener?.invoke(view)
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        // The overlay stays hidden whenever the controller is not in tiny screen, even when the
        // player asks its components to show.
        if (isVisible && controlWrapper.isTinyScreen) {
            visibility = View.VISIBLE
        }else
            visibility = View.GONE

    }

    /**
     * The selected flag of btnPlay picks its image. States STATE_PLAYING and 8 select it, 6 and 7 follow
     * isPlaying, and unlisted states leave it as it was.
     */
    override fun onPlayStateChanged(playState: Int) {
        when(playState){
            -1, 1, 2 -> btnPlay.isSelected = false
            VideoView.STATE_PAUSED -> btnPlay.isSelected = false
            VideoView.STATE_PLAYING, 8 -> btnPlay.isSelected = true
            6, 7 -> btnPlay.isSelected = controlWrapper.isPlaying
        }
    }

    override fun setProgress(duration: Int, position: Int) {

    }

    override fun onLockStateChanged(isLocked: Boolean) {
    }

    override fun onPlayerStateChanged(playerState: Int) {
    }


}
