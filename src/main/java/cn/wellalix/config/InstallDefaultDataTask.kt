/*
 * When invoked, stores the current time in epoch milliseconds, as decimal text, under the
 * installTime key.
 */
package cn.wellalix.config

import android.content.Context
import cn.wellalix.utils.Configs

/**
 * 首次安装：记录安装时间
 */
class InstallDefaultDataTask(private val ctx: Context) : () -> Unit {
    override fun invoke() {
        Configs.set("installTime", System.currentTimeMillis().toString())
    }
}
