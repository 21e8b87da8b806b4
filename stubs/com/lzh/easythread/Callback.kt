// Stand-in for EasyThread's Callback (com.lzh): told on the pool thread when a task starts,
// completes or throws.
package com.lzh.easythread

interface Callback {
    fun onStart(threadName: String?)
    fun onCompleted(threadName: String?)
    fun onError(threadName: String?, t: Throwable?)
}
