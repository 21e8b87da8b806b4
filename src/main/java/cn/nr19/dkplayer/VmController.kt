/*
 * Drives the overlay of the built-in player. Touches go through onTouchEvent to a GestureDetector,
 * which toggles the controls, toggles playback or starts a temporary speed-up; lifting the finger
 * ends the speed-up. Buttons reach the player through click, through the component click listeners
 * set in init, and through the lock button. show, hide and setLocked together decide which of the
 * controls, the lock button and the thin progress bar are visible. Each progress update refreshes
 * the thin bar and is passed on to the progress listener.
 */
package cn.nr19.dkplayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import butterknife.ButterKnife

import cn.nr19.dkplayer.vm.VmDefaultVue
import cn.nr19.dkplayer.vm.VmSpeed
import cn.nr19.dkplayer.vm.VmTinyVue
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.FloatPlayerUtils

import com.dueeeke.videoplayer.controller.BaseVideoController
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils

import common.base.player.DfPlayer
import core.base.utils.AndroidUtils

import m.you.hou.R

/**
 * 内置播放器的控制层：组件 VmDefaultVue（头部与进度条）、VmSpeed（倍速面板）、VmTinyVue（小窗按钮），
 * 以及锁定、长按倍速和隐藏控件时的细进度条。单击显示/隐藏控件，双击播放/暂停，长按按 AppInfo.videoLongSpeed 加速。
 */
@SuppressLint("ViewConstructor")
class VmController(context: Context, private val player: DfPlayer) : BaseVideoController(context) {

    /**
     * These fields are filled by ButterKnife.bind in init, so none of them can be read before the
     * constructor has finished.
     */
    lateinit var mLockButton: ImageView
    lateinit var mLoadingProgress: ProgressBar
    lateinit var mLongSpeed: TextView
    lateinit var btnPlay: ImageView
    lateinit var seekProgress: SeekBar
    lateinit var ttCurTime: TextView
    lateinit var ttTotalTime: TextView
    lateinit var mProgress: ProgressBar
    lateinit var frameHeadFullDisplay: View
    lateinit var frameHeadDefaultDisplay: View
    lateinit var btnExit: View
    lateinit var btn画面: TextView

    val defaultVue = VmDefaultVue(context)
    val speedVue = VmSpeed(context)
    val tinyVue = VmTinyVue(context)

    private var speedChangeListener: ((Float) -> Unit)? = null
    private var progressCallbackListener: ((Int) -> Unit)? = null

    // 长按加速前的倍速
    private var normalSpeed = 1f

    // 画面比例：player.screenScaleType 为序号
    private val scales = arrayOf("默认", "16:9", "4:3", "填充")

    /**
     * A single tap works even while locked, but show() keeps the controls hidden then, so in full
     * screen the tap only brings back the lock button. Double tap and long press are ignored while
     * locked.
     */
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (isShowing) hide() else show()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!isLocked) togglePlay()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (isLocked || !player.isPlaying) return
            mLongSpeed.text = String.format(">> %s 倍加速中 >>", AppInfo.videoLongSpeed)
            mLongSpeed.visibility = View.VISIBLE
            // The current speed is saved first so that the ACTION_UP branch in onTouchEvent can
            // put it back. For example, 1.25 is kept while AppInfo.videoLongSpeed plays, then
            // restored.
            normalSpeed = player.speed
            player.speed = AppInfo.videoLongSpeed.toFloat()
        }
    })

    init {
        inflate(context, R.layout.vm_controller, this)
        addControlComponent(defaultVue, speedVue, tinyVue)
        // 组件先加入，按钮与进度条从组件中找到
        ButterKnife.bind(this)
        mLockButton.setOnClickListener { setLocked(!isLocked) }
        defaultVue.clickListener = { if (it.id == R.id.fullScreen) player.toggleFullScreen() }
        defaultVue.findViewById<View>(R.id.btnTiny).setOnClickListener {
            // Pausing here and passing the current position lets playback continue in the floating
            // window from the same point instead of playing twice. A null url is passed as empty
            // text.
            player.pause()
            FloatPlayerUtils.play(player.title, player.url ?: "", player.headers, player.currentPosition)
        }
        tinyVue.clickListener = {
            when (it.id) {
                R.id.btnPlay -> togglePlay()
                R.id.btnfull -> player.toggleFullScreen()
                R.id.btnExit -> FloatPlayerUtils.close()
            }
        }
        // A chosen speed is applied, the panel closes, and only then does the outside listener
        // hear of it. setSpeed itself never notifies the listener, so speeds set from outside do
        // not echo back.
        speedVue.onClickSpeedListener = {
            setSpeed(it)
            speedVue.visibility = View.GONE
            speedChangeListener?.invoke(it)
        }
        btn画面.text = scales[0]
    }

    fun click(v: View) {
        when (v.id) {
            R.id.btnPlay -> togglePlay()
            R.id.btnExit, R.id.btnFullScreen -> player.toggleFullScreen()
            R.id.btn画面 -> {
                // Cycles through the four labels. From 3 (填充), the sum 4 wraps to 0 (默认).
                player.screenScaleType = (player.screenScaleType + 1) % scales.size
                btn画面.text = scales[player.screenScaleType]
            }
            R.id.btnSpeed -> speedVue.visibility = if (speedVue.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            R.id.btnDownload -> WebUtils.download(player.title, player.url ?: "")
            R.id.btnShare -> AndroidUtils.share(context, null, player.url ?: "")
            // If scanForActivity finds no activity, nothing happens. Landscape turns into
            // portrait, and any other orientation, including unspecified, turns into landscape.
            R.id.btnDirection -> PlayerUtils.scanForActivity(context)?.apply {
                requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    private fun togglePlay() {
        if (player.isPlaying) player.pause() else player.start()
    }

    fun setTitle(title: String) {
        defaultVue.findViewById<TextView>(R.id.ttTitle).text = title
    }

    /** 悬浮小窗：只显示 VmTinyVue 的按钮 */
    fun setFloatMode(float: Boolean) {
        player.setPlayerState(if (float) VideoView.PLAYER_TINY_SCREEN else VideoView.PLAYER_NORMAL)
        show()
    }

    fun setSpeed(speed: Float) {
        player.speed = speed
        speedVue.setSpeed(speed)
        // Uses the Float's own text, so 2f shows as 2.0x.
        defaultVue.setSpeed(speed.toString() + "x")
    }

    fun setOnSpeedChangeListener(listener: (Float) -> Unit) {
        speedChangeListener = listener
    }

    /** 播放位置（毫秒）改变时回调 */
    fun setProgressCallbackListener(listener: (Int) -> Unit) {
        progressCallbackListener = listener
    }

    override fun show() {
        // While locked, the controls stay hidden, but the lock button still appears in full screen
        // so it can be tapped to unlock. The thin bar is hidden whenever show runs.
        if (!isLocked) super.show()
        mLockButton.visibility = if (player.isFullScreen) View.VISIBLE else View.GONE
        mProgress.visibility = View.GONE
    }

    override fun hide() {
        super.hide()
        speedVue.visibility = View.GONE
        mLockButton.visibility = View.GONE
        // The thin bar stands in for the hidden controls, except in the tiny window.
        mProgress.visibility = if (player.isTinyScreen) View.GONE else View.VISIBLE
    }

    override fun setLocked(locked: Boolean) {
        super.setLocked(locked)
        mLockButton.isSelected = locked
        // Locking calls the base hide and skips this class's hide, so the lock button keeps its
        // visibility and stays reachable. Unlocking goes through show.
        if (locked) super.hide() else show()
    }

    override fun setProgress(duration: Int, position: Int) {
        super.setProgress(duration, position)
        // Long arithmetic avoids Int overflow. For example, position 3,600,000 times a max of 1000
        // exceeds the Int range; with duration 7,200,000 the result is 500. A zero duration is
        // skipped so there is no division by zero.
        if (duration > 0) mProgress.progress = (1L * position * mProgress.max / duration).toInt()
        // 停止（释放）时位置归零，不算播放进度
        if (player.currentPlayState != VideoView.STATE_IDLE) progressCallbackListener?.invoke(position)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // Any finger lift ends a long-press speed-up and restores the speed saved in onLongPress.
        if (event.action == MotionEvent.ACTION_UP && mLongSpeed.visibility == View.VISIBLE) {
            mLongSpeed.visibility = View.GONE
            player.speed = normalSpeed
        }
        // Always consuming the touch keeps the rest of the gesture coming here after ACTION_DOWN.
        return true
    }
}
