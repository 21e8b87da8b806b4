/*
 * A control overlay for a DKPlayer video view made of a seek bar, current and total time labels, a
 * play button and two header bars. The player pushes state into it through the IControlComponent
 * callbacks once attach has handed over the ControlWrapper. Drags on the seek bar are turned back
 * into seekTo calls on that same wrapper. While a drag is under way, isTuodong makes setProgress
 * return early, so player ticks do not fight the thumb. Button clicks are not handled here but
 * forwarded to clickListener.
 */
package cn.nr19.dkplayer.vm

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils

import m.you.hou.R

class VmDefaultVue : FrameLayout, IControlComponent {

    /**
     * Set only by attach, and read by the seek listener, onVisibilityChanged, onPlayStateChanged
     * and setProgress, so attach must run before any of them or the lateinit access throws.
     */
    private lateinit var controlWrapper: ControlWrapper

    /**
     * Receives each click on the six buttons bound to click; while null, those clicks are dropped.
     */
    var clickListener: ((View) -> Unit)? = null

    @BindView(R.id.seekBar)
    lateinit var seekProgress: SeekBar

    @BindView(R.id.frameHeadFullDisplay)
    lateinit var frameHeadFullDisplay: View

    @BindView(R.id.frameHeadDefaultDisplay)
    lateinit var frameHeadDefaultDisplay:View

    @BindView(R.id.btnPlay)
    lateinit var btnPlay: ImageView
    @BindView(R.id.ttCurTime)
    lateinit var ttCurTime: TextView
    @BindView(R.id.ttTotalTime)
    lateinit var ttTotalTime: TextView

    // 用户正在拖动进度条时为 true，此时不再自动刷新进度
    var isTuodong = false

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.vm_default,this)
        ButterKnife.bind(this,this)
        // Both constructors install this same listener; a bar position becomes a time as duration
        // * progress / max, multiplied before dividing so the result is not truncated to zero,
        // e.g. duration 120000 ms, progress 250, max 1000 gives 30000 ms.
        seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by setProgress also arrives here with fromUser false and is
                // ignored, so only a dragging user rewrites the time label.
                if (!fromUser) return
                val newPosition = controlWrapper.duration * progress / seekProgress.max
                ttCurTime.text = PlayerUtils.stringForTime(newPosition.toInt())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTuodong = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val newPosition = controlWrapper.duration * seekBar.progress / seekProgress.max
                // Seeking happens only on release; during the drag just the label moves.
                controlWrapper.seekTo(newPosition)
                isTuodong = false
            }
        })
        visibility = View.GONE
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context,attributeSet) {
        inflate(context, R.layout.vm_default,this)
        ButterKnife.bind(this,this)
        seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                val newPosition = controlWrapper.duration * progress / seekProgress.max
                ttCurTime.text = PlayerUtils.stringForTime(newPosition.toInt())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTuodong = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val newPosition = controlWrapper.duration * seekBar.progress / seekProgress.max
                controlWrapper.seekTo(newPosition)
                isTuodong = false
            }
        })
        visibility = View.GONE
    }

    /**
     * 按下事件处理
     */
    @OnClick(R.id.btnChangePlayer,R.id.playList,
        R.id.fullScreen,R.id.btnPlay,
        R.id.btnNext,R.id.btnPre)
    fun click(view: View) {
        clickListener?.invoke(view)
    }

    fun setSpeed(string:String) {
        findViewById<TextView>(cn.wellalix.R.id.btnSpeed).text = string
    }


    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    /**
     * Shown only when the controller becomes visible and the player is not in tiny-screen mode;
     * every other case hides it.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        if (isVisible) {
            if (!controlWrapper.isTinyScreen) {
                visibility = View.VISIBLE
                return
            }
        }
        visibility = View.GONE
    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            // Idle and completed states clear both the played and buffered bars; other states keep
            // them.
            VideoView.STATE_IDLE, VideoView.STATE_PLAYBACK_COMPLETED -> {
                seekProgress.progress =0
                seekProgress.secondaryProgress = 0
            }
        }

        // Runs for every state, so the button's selected look follows isPlaying.
        btnPlay.isSelected = controlWrapper.isPlaying
    }

    /**
     * Only normal and full-screen modes swap the headers; other modes leave them unchanged.
     */
    override fun onPlayerStateChanged(playerState: Int) {
        when (playerState) {
            VideoView.PLAYER_NORMAL -> {
                //小屏播放状态
                frameHeadFullDisplay.visibility = View.GONE
                frameHeadDefaultDisplay.visibility = View.VISIBLE
                findViewById<ImageView>(cn.wellalix.R.id.btnTiny).visibility = View.VISIBLE
            }
            VideoView.PLAYER_FULL_SCREEN -> {
                //全屏播放状态
                frameHeadFullDisplay.visibility = View.VISIBLE
                frameHeadDefaultDisplay.visibility = View.GONE
                findViewById<ImageView>(cn.wellalix.R.id.btnTiny).visibility = View.GONE
            }
        }
    }

    override fun setProgress(duration: Int, position: Int) {

        // Player ticks are skipped during a drag so the thumb stays under the finger.
        if (isTuodong) { return}

        if (duration > 0) {
            seekProgress.isEnabled = true
            // Computed in double so integer division does not drop it to zero, e.g. position 30000
            // of duration 120000 gives 0.25, which is 250 on a max of 1000.
            val pos = 1.0 * position / duration
            val progress = (pos * seekProgress.getMax()).toInt()
            seekProgress.setProgress(progress)
        } else {
            // With no known duration the bar is disabled and keeps its last position, while the
            // labels below still update.
            seekProgress.isEnabled = false
        }

        val percent = controlWrapper.bufferedPercentage
        if (percent >= 95) { //缓冲接近完成时直接显示为满
            seekProgress.secondaryProgress = seekProgress.getMax()
        } else {
            // Below 95 the buffered bar is the percentage times ten, e.g. 40 gives 400.
            seekProgress.secondaryProgress = percent * 10
        }

        ttTotalTime.text = PlayerUtils.stringForTime(duration)
        ttCurTime.text = PlayerUtils.stringForTime(position)
    }

    override fun onLockStateChanged(isLocked: Boolean) {

    }
}
