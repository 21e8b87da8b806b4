/*
 * Main-thread countdown: start posts ticks from count down to 1, one interval apart, then onFinish
 * one interval later. Count 3 with 1000 ms gives ticks 3, 2 and 1 at 0, 1 and 2 s, and the finish
 * at 3 s.
 */
package support.web.util

import android.os.Handler
import android.os.Looper

/**
 * 倒计时：每 interval 毫秒回调一次剩余次数，数到 0 时 onFinish
 */
class CountdownTimer(var listener: Listener?) {

    interface Listener {
        fun onTick(i: Int)
        fun onFinish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var tick: Runnable? = null

    fun start(count: Int, interval: Long) {
        // Restarting drops the previous countdown.
        cancel()
        var left = count
        tick = object : Runnable {
            override fun run() {
                if (left <= 0) {
                    tick = null
                    listener?.onFinish()
                    return
                }
                listener?.onTick(left--)
                handler.postDelayed(this, interval)
            }
        }
        handler.post(tick!!)
    }

    fun cancel() {
        tick?.let { handler.removeCallbacks(it) }
        tick = null
    }
}
