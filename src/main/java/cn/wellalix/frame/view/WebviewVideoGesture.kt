/*
 * A full-screen overlay turns touch gestures into player controls. A horizontal drag previews a
 * seek and then commits it. A vertical drag changes music volume on the right half of the screen
 * and window brightness on the left half. A double tap toggles play, and a long press switches to
 * a faster speed. onTouchEvent feeds every event to the GestureDetector built in init: onDown
 * snapshots the starting volume and brightness and resets the direction flags, and the first
 * onScroll after it fixes the mode that later moves reuse. An unhandled lift or cancel hides the
 * overlay through onStopSlide and applies or drops the pending seek, while subclasses supply
 * duration, position, seeking, toggling and speed.
 */
package cn.wellalix.frame.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils
import m.you.hou.R
import kotlin.math.abs

abstract class WebviewVideoGesture(context: Context?) : RelativeLayout(context),
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {
    private var mIcon: ImageView
    private var mPro: ProgressBar
    private var mPer: TextView
    private val centerContainer: LinearLayout
    private var mStartVolume = 0
    private var mStartBrightness = 0f
    private var mAudioManager: AudioManager? = null
    /**
     * Target of a horizontal drag in milliseconds, or -1 when no seek is pending; ACTION_UP
     * consumes it and ACTION_CANCEL drops it.
     */
    private var mSeekPosition = -1
    /**
     * Set by onDown and cleared by the first onScroll that follows, so the drag mode is decided
     * once per gesture.
     */
    private var mFirstScroll = false
    private var mHorizontalScroll = false
    private var mShouldChangeBrightness = false
    private var mShouldChangeVolume = false
    /**
     * Copied into mPlayStateAllowed whenever the player enters the normal (non-full-screen) state.
     */
    private var enableInNormal = false
    private val viewLongSpeed: TextView
    private var isLongSpeed = false
    private var isLocked = false
    private var mIsGestureEnabled = true
    private var canChangePosition = true
    abstract val duration: Int
    abstract val currentPosition: Int

    /**
     * Gates onScroll: true in full screen, follows enableInNormal in the normal state, and other
     * states leave it unchanged.
     */
    private var mPlayStateAllowed = true
    var mGestureDetector: GestureDetector? = null

    /**
     * 定位到新的位置
     *
     * @param p 位置
     */
    abstract fun seekTo(p: Long)
    fun setPlayState(playState: Int) {}

    abstract fun togglePlay()

    fun setPlayerState(playerState: Int) {
        if (playerState == VideoView.PLAYER_NORMAL) {
            mPlayStateAllowed = enableInNormal
        } else if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            mPlayStateAllowed = true
        }
    }

    fun setCanChangePosition(canChangePosition: Boolean) {
        this.canChangePosition = canChangePosition
    }

    fun setEnableInNormal(enableInNormal: Boolean) {
        this.enableInNormal = enableInNormal
    }

    fun setGestureEnabled(gestureEnabled: Boolean) {
        mIsGestureEnabled = gestureEnabled
    }

    fun setLocked(locked: Boolean) {
        isLocked = locked
    }

    /**
     * Also ends a running long-press speed-up, so a lift after a long press restores normal speed;
     * the overlay fades for 300 ms, then becomes GONE and the window is put back into full screen.
     */
    fun onStopSlide() {
        if (isLongSpeed) {
            setLongClickSpped(false)
        }
        centerContainer.animate().alpha(0f).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    centerContainer.visibility = GONE
                    App.runOnUi {
                        it.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    }
                }
            })
            .start()
    }

    override fun onSingleTapConfirmed(p0: MotionEvent?): Boolean {
        return true
    }

    override fun onDoubleTap(p0: MotionEvent?): Boolean {
        //双击播放、暂停
        if (!isLocked) {
            togglePlay();
        }
        return true
    }

    override fun onDoubleTapEvent(p0: MotionEvent?): Boolean {
        return false
    }

    /**
     * Returns true in every case so the detector keeps delivering scroll events; an edge touch or
     * disabled gestures only skip the snapshot.
     */
    override fun onDown(event: MotionEvent?): Boolean {
        if (mIsGestureEnabled && !PlayerUtils.isEdge(context, event)) {
            mStartVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            val window = PlayerUtils.scanForActivity(context)?.window
            val attributes = window?.attributes
            // No activity or window yields 0; BRIGHTNESS_OVERRIDE_NONE (-1) is kept here and
            // replaced in onScroll.
            mStartBrightness = attributes?.screenBrightness ?: 0f
            mFirstScroll = true
            mHorizontalScroll = false
            mShouldChangeBrightness = false
            mShouldChangeVolume = false
            return true
        }
        return true
    }

    override fun onShowPress(p0: MotionEvent?) {}

    override fun onSingleTapUp(p0: MotionEvent?): Boolean {
        return false
    }

    override fun onFling(p0: MotionEvent?, p1: MotionEvent?, p2: Float, p3: Float): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (mIsGestureEnabled && mPlayStateAllowed && !isLocked) {
            // e1 is the down event, so a drag that began at the screen edge is ignored for its
            // whole length.
            if (PlayerUtils.isEdge(context, e1)) return true

            val mOldX = e1.x
            val mOldY = e1.y
            val deltaY = mOldY - e2.y
            val deltaX = mOldX - e2.x
            if (mFirstScroll) {
                // The direction comes from the first incremental move only, and a tie counts as
                // horizontal.
                mHorizontalScroll = abs(distanceX) >= abs(distanceY)
                if (!mHorizontalScroll) {
                    val screenWidth: Int = PlayerUtils.getScreenWidth(context, true)
                    // For a 1080 px wide screen the split is at 540: x = 700 changes volume, x =
                    // 300 changes brightness.
                    val threshold = screenWidth / 2
                    if (e2.x > threshold) {
                        mShouldChangeVolume = true
                    } else {
                        mShouldChangeBrightness = true
                    }
                }
                if (mHorizontalScroll) {
                    // When position changes are not allowed, a horizontal drag sets no mode at
                    // all, and every later move of it does nothing.
                    mHorizontalScroll = canChangePosition //需要外部允许才能滑动改变位置
                }
                if (mHorizontalScroll || mShouldChangeBrightness || mShouldChangeVolume) {
                    centerContainer.animate().cancel()
                    centerContainer.visibility = VISIBLE
                    // Shown at once with full alpha, after any fade-out still running from
                    // onStopSlide was cancelled above (its end would set GONE mid-drag).
                    centerContainer.alpha = 1f//无动画
                }
                mFirstScroll = false
            }
            if (mHorizontalScroll) {
                val width = measuredWidth
                val duration = duration
                val currentPosition = currentPosition
                // A drag across the full width moves 120000 ms; deltaX is down x minus current x,
                // so for width 1000 a drag 250 px right gives +30000 ms from the live position.
                val offset = (-deltaX / width * 120000 + currentPosition).toInt()
                var newPosition = offset
                // Clamped to the range 0 to duration, so the overlay never shows a time past the
                // end.
                if (newPosition > duration) newPosition = duration
                if (newPosition < 0) newPosition = 0
                mSeekPosition = newPosition
                // With duration 0 there is nothing to seek, so the overlay is hidden and no seek is
                // left pending.
                if (this.duration == 0) {
                    mSeekPosition = -1
                    onStopSlide()
                } else {
                    mPro.visibility = GONE
                    if (newPosition > currentPosition) {
                        mIcon.setImageResource(R.drawable.dkplayer_ic_action_fast_forward)
                    } else {
                        mIcon.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind)
                    }
                    mPer.text = String.format("%s/%s", PlayerUtils.stringForTime(newPosition), PlayerUtils.stringForTime(duration))
                }
            } else {
                if (mShouldChangeBrightness) {
                    val activity = PlayerUtils.scanForActivity(context)
                    if (activity != null) {
                        val window = activity.window
                        val localLayoutParams = window.attributes
                        val height = measuredHeight
                        // Without a window override, the drag starts from mid brightness.
                        if (mStartBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) mStartBrightness = 0.5f
                        // Half the view height covers the full 0 to 1 range; moving up makes
                        // deltaY positive, so with height 800 a 200 px upward drag from 0.5
                        // reaches 1.0.
                        var f = (deltaY * 2 / height * 1.0f + mStartBrightness)
                        if (f < 0) f = 0f
                        if (f > 1.0f) f = 1.0f
                        val per = (100 * f).toInt()
                        localLayoutParams.screenBrightness = f
                        window.attributes = localLayoutParams
                        mPro.visibility = VISIBLE
                        mIcon.setImageResource(R.drawable.dkplayer_ic_action_brightness)
                        mPer.text = "$per%"
                        mPro.progress = per
                    }
                } else if (mShouldChangeVolume) {
                    val streamMaxVolume = mAudioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    //获取音量变化
                    var volume = ((deltaY * 2 / measuredHeight) * streamMaxVolume + mStartVolume)
                    if (volume > streamMaxVolume) {
                        volume = streamMaxVolume.toFloat()
                    }
                    if (volume < 0) volume = 0f
                    //当前音量百分比
                    val percent = (volume / streamMaxVolume * 100).toInt()
                    //设置音量
                    mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
                    mPro.visibility = VISIBLE
                    if (percent <= 0) {
                        mIcon.setImageResource(R.drawable.dkplayer_ic_action_volume_off)
                    } else {
                        mIcon.setImageResource(R.drawable.dkplayer_ic_action_volume_up)
                    }
                    mPer.text = "$percent%"
                    mPro.progress = percent
                }
            }
        }
        return true
    }

    override fun onLongPress(p0: MotionEvent?) {
        // A zero duration is treated as not supporting the speed-up, so only a toast is shown.
        if(duration == 0) {
            App.toast("当前视频不支持长按倍速")
            return
        }
        setLongClickSpped(true)
    }

    /**
     * Speed restored when the long-press speed-up ends; nothing here reassigns it.
     */
    private var normalSpeed:String = "1.0"
    /**
     * isLongSpeed records the state so that onStopSlide resets the speed only when a speed-up is
     * active.
     */
    private fun setLongClickSpped(state: Boolean){
        if (state) {
            viewLongSpeed.visibility = VISIBLE
            viewLongSpeed.text = String.format(">> %s 倍加速中 >>", AppInfo.videoLongSpeed)
            setPlaySpeed(AppInfo.videoLongSpeed)
        } else {
            viewLongSpeed.visibility = GONE
            setPlaySpeed(normalSpeed)
        }
        isLongSpeed = state
    }

    abstract fun setPlaySpeed(speed:String)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The cleanup below runs only when the detector reports the event unhandled; onSingleTapUp
        // and onFling return false, so a lift after a tap or a slow drag reaches it.
        if (!mGestureDetector!!.onTouchEvent(event)) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    onStopSlide()
                    // A pending seek of -1 means none, so a drag clamped to position 0 seeks to the
                    // start.
                    if (mSeekPosition >= 0) {
                        seekTo(mSeekPosition.toLong())
                        mSeekPosition = -1
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    onStopSlide()
                    mSeekPosition = -1
                }
            }
        }
        return super.onTouchEvent(event)
    }

    init {
        // The layout is inflated into this view before the child lookups; the detector takes this
        // object as its gesture and double-tap listener and must exist before the first
        // onTouchEvent.
        View.inflate(context, R.layout.video_fullscreen_view, this)
        mIcon = findViewById(R.id.iv_icon)
        mPro = findViewById(R.id.pro_percent)
        mPer = findViewById(R.id.tv_percent)
        centerContainer = findViewById(R.id.center_container)
        viewLongSpeed = findViewById(R.id.viewLongSpeed)
        //获取系统的音频管理，设置声音的
        mAudioManager = getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mGestureDetector = GestureDetector(getContext(), this)
    }
}
