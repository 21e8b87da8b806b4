// Stand-in for EasyThread (com.lzh): a thread pool built by EasyThread.Builder that runs tasks
// and tells its Callback when each task starts, completes or throws; executor is that pool.
package com.lzh.easythread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EasyThread private constructor(private val pool: ExecutorService, private val callback: Callback?) {

    val executor: ExecutorService get() = pool

    fun execute(runnable: Runnable) = pool.execute {
        val name = Thread.currentThread().name
        callback?.onStart(name)
        try {
            runnable.run()
        } catch (t: Throwable) {
            callback?.onError(name, t) ?: throw t
            return@execute
        }
        callback?.onCompleted(name)
    }

    class Builder private constructor(private val pool: ExecutorService) {
        private var callback: Callback? = null

        fun setCallback(callback: Callback) = apply { this.callback = callback }

        fun build() = EasyThread(pool, callback)

        companion object {
            fun createFixed(size: Int) = Builder(Executors.newFixedThreadPool(size))
        }
    }
}
