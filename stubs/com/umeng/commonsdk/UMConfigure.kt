// Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.umsdk:common). The served jar's classes (Java 7
// class files without stack map frames) do not pass the JVM's verifier, so they cannot load in Robolectric. An
// analytics service is not rebuilt: this keeps what the app hands it and sends nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {

    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var logEnabled = false
        private set

    @JvmStatic
    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String?) {
        appKey = appkey
        this.channel = channel
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }
}
