// Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.umsdk:common). The served jar's classes (Java 7
// class files without stack map frames) do not pass the JVM's verifier, so they cannot load in Robolectric. An
// analytics service is not rebuilt: this keeps the app key it is handed and sends nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {

    var appKey: String? = null
        private set

    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String?) {
        appKey = appkey
    }

    // 什么也不发送，也就没有日志可开关
    fun setLogEnabled(enabled: Boolean) {
    }
}
