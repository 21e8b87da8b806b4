/*
 * Repeating main-thread timer that counts ticks from 1. A new start first stops the running loop,
 * and stop reports onEnd only if a loop was running.
 */
package support.web.util

import android.os.Handler
import android.os.Looper

/**
 * 循环定时器：延迟 delay 毫秒后每 period 毫秒回调一次次数，stop 时 onEnd
 */
class LoopTimer {

    interface Listener {
        fun onTick(integer: Int)
        fun onEnd()
    }

    var listener: Listener? = null
    var handler: Handler? = Handler(Looper.getMainLooper())
    var timer: Runnable? = null

    fun start(delay: Long, period: Long) {
        stop()
        var count = 0
        timer = object : Runnable {
            override fun run() {
                listener?.onTick(++count)
                // Reposts itself, so it keeps running until stop removes it.
                handler?.postDelayed(this, period)
            }
        }
        handler?.postDelayed(timer!!, delay)
    }

    fun stop() {
        val t = timer ?: return
        handler?.removeCallbacks(t)
        timer = null
        listener?.onEnd()
    }
}
