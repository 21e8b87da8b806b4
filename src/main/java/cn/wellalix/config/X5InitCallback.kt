/*
 * Logs whether the X5 view initialised and records the result in AppInfo.x5Available; core
 * completion is ignored.
 */
package cn.wellalix.config

import com.tencent.smtt.sdk.QbSdk

/**
 * X5 内核初始化结果
 */
class X5InitCallback : QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {}

    override fun onViewInitFinished(isX5: Boolean) {
        App.log("X5 core", isX5)
        AppInfo.x5Available = isX5
    }
}
