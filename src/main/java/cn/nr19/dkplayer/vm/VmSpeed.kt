/*
 * A panel of twelve speed buttons, from 0.5x to 4x, for a DKPlayer controller. Tapping a button
 * only reports its speed through onClickSpeedListener; the highlighted button changes only when
 * the owner calls setSpeed. The owner therefore has to apply the speed to the player and call
 * setSpeed back to keep the panel in step. The panel ignores every player callback, starts hidden,
 * and is shown or hidden only by its owner.
 */
package cn.nr19.dkplayer.vm

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView

import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent

import m.you.hou.R

class VmSpeed : FrameLayout, IControlComponent {

    private lateinit var controlWrapper: ControlWrapper

    /**
     * Called with the tapped speed as a multiplier, e.g. 1.5f for the t15 button; it is read at
     * click time, so it may be assigned after construction, and a tap while it is null is dropped.
     */
    var onClickSpeedListener:((Float)->Unit)? = null

    /**
     * Both constructors inflate the same layout, highlight 1x and wire the same twelve buttons to
     * fixed speeds.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.vm_speed,this)

        // Runs before any listener is wired, so the 1x button is highlighted from the start
        // without reporting anything.
        setSpeed(1f)

        (findViewById(cn.wellalix.R.id.t05) as TextView).setOnClickListener { onClickSpeedListener?.invoke(0.5f) }
        (findViewById(cn.wellalix.R.id.t08) as TextView).setOnClickListener { onClickSpeedListener?.invoke(0.8f) }
        (findViewById(cn.wellalix.R.id.t10) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1f) }
        (findViewById(cn.wellalix.R.id.t12) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.2f) }

        (findViewById(cn.wellalix.R.id.t13) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.3f) }
        (findViewById(cn.wellalix.R.id.t15) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.5f) }
        (findViewById(cn.wellalix.R.id.t17) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.7f) }
        (findViewById(cn.wellalix.R.id.t20) as TextView).setOnClickListener { onClickSpeedListener?.invoke(2f) }

        (findViewById(cn.wellalix.R.id.t23) as TextView).setOnClickListener { onClickSpeedListener?.invoke(2.3f) }
        (findViewById(cn.wellalix.R.id.t25) as TextView).setOnClickListener { onClickSpeedListener?.invoke(2.5f) }
        (findViewById(cn.wellalix.R.id.t30) as TextView).setOnClickListener { onClickSpeedListener?.invoke(3f) }
        (findViewById(cn.wellalix.R.id.t40) as TextView).setOnClickListener { onClickSpeedListener?.invoke(4f) }

        // Starts hidden, and since onVisibilityChanged does nothing, no code in this class ever
        // makes the panel visible.
        visibility = View.GONE
    }

    /**
     * Same setup as the one-argument constructor, used when the view is created from a layout with
     * attributes.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context,attributeSet) {
        inflate(context, R.layout.vm_speed,this)

        setSpeed(1f)

        (findViewById(cn.wellalix.R.id.t05) as TextView).setOnClickListener { onClickSpeedListener?.invoke(0.5f) }
        (findViewById(cn.wellalix.R.id.t08) as TextView).setOnClickListener { onClickSpeedListener?.invoke(0.8f) }
        (findViewById(cn.wellalix.R.id.t10) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1f) }
        (findViewById(cn.wellalix.R.id.t12) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.2f) }

        (findViewById(cn.wellalix.R.id.t13) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.3f) }
        (findViewById(cn.wellalix.R.id.t15) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.5f) }
        (findViewById(cn.wellalix.R.id.t17) as TextView).setOnClickListener { onClickSpeedListener?.invoke(1.7f) }
        (findViewById(cn.wellalix.R.id.t20) as TextView).setOnClickListener { onClickSpeedListener?.invoke(2f) }

        (findViewById(cn.wellalix.R.id.t23) as TextView).setOnClickListener { onClickSpeedListener?.invoke(2.3f) }
        (findViewById(cn.wellalix.R.id.t25) as TextView).setOnClickListener { onClickSpeedListener?.invoke(2.5f) }
        (findViewById(cn.wellalix.R.id.t30) as TextView).setOnClickListener { onClickSpeedListener?.invoke(3f) }
        (findViewById(cn.wellalix.R.id.t40) as TextView).setOnClickListener { onClickSpeedListener?.invoke(4f) }

        visibility = View.GONE
    }

    /**
     * Clears the selected state on all twelve buttons first so that at most one stays highlighted,
     * then selects the button whose speed equals the argument.
     */
    fun setSpeed(speed:Float) {
        (findViewById(cn.wellalix.R.id.t05) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t08) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t10) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t12) as TextView).isSelected = false

        (findViewById(cn.wellalix.R.id.t13) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t15) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t17) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t20) as TextView).isSelected = false

        (findViewById(cn.wellalix.R.id.t23) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t25) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t30) as TextView).isSelected = false
        (findViewById(cn.wellalix.R.id.t40) as TextView).isSelected = false

        // Matching uses exact float equality against the same literals the buttons send, so a
        // value that came from a click always finds its button, while a speed such as 1.25f, or
        // one produced by arithmetic that does not land on one of these literals, leaves no button
        // selected.
        if (speed == 0.5f) {
            (findViewById(cn.wellalix.R.id.t05) as TextView).isSelected = true
        } else if (speed == 0.8f) {
            (findViewById(cn.wellalix.R.id.t08) as TextView).isSelected = true
        } else if (speed == 1f) {
            (findViewById(cn.wellalix.R.id.t10) as TextView).isSelected = true
        } else if (speed == 1.2f) {
            (findViewById(cn.wellalix.R.id.t12) as TextView).isSelected = true
        } else if (speed == 1.3f) {
            (findViewById(cn.wellalix.R.id.t13) as TextView).isSelected = true
        } else if (speed == 1.5f) {
            (findViewById(cn.wellalix.R.id.t15) as TextView).isSelected = true
        } else if (speed == 1.7f) {
            (findViewById(cn.wellalix.R.id.t17) as TextView).isSelected = true
        } else if (speed == 2f) {
            (findViewById(cn.wellalix.R.id.t20) as TextView).isSelected = true
        } else if (speed == 2.3f) {
            (findViewById(cn.wellalix.R.id.t23) as TextView).isSelected = true
        } else if (speed == 2.5f) {
            (findViewById(cn.wellalix.R.id.t25) as TextView).isSelected = true
        } else if (speed == 3f) {
            (findViewById(cn.wellalix.R.id.t30) as TextView).isSelected = true
        } else if (speed == 4f) {
            (findViewById(cn.wellalix.R.id.t40) as TextView).isSelected = true
        }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    /**
     * Left empty, so showing or hiding the controller does not change this panel; its visibility
     * is set only by its owner.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {

    }

    /**
     * Player mode changes are ignored; the panel keeps the same layout in every mode.
     */
    override fun onPlayerStateChanged(playerState: Int) {
    }

    /**
     * Play state changes are ignored, so the highlight is not reset when playback stops or
     * restarts.
     */
    override fun onPlayStateChanged(playState: Int) {
    }

    /**
     * Progress ticks are ignored; the panel holds no state tied to playback position.
     */
    override fun setProgress(duration: Int, position: Int) {
    }

    /**
     * Locking the controller has no effect on this panel.
     */
    override fun onLockStateChanged(isLocked: Boolean) {

    }
}
