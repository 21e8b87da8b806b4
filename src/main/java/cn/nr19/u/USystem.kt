/*
 * Returns device details from Build and the app's version code from the package manager.
 */
package cn.nr19.u

import android.content.Context
import android.os.Build

/**
 * 系统与设备信息
 */
object USystem {

    fun getDeviceBrand(): String = Build.BRAND

    fun getSystemModel(): String = Build.MODEL

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /**
     * Returns the older Int version code.
     */
    @Suppress("DEPRECATION")
    fun versionCode(ctx: Context): Int = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
}
