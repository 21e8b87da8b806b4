package cn.wellalix.config

import android.content.Context
import cn.wellalix.utils.Configs
import java.io.File

/**
 * 应用信息与设置：每项设置保存在 Configs 中
 */
object AppInfo {

    // 文件目录
    var rootPath = ""
    var adRulePath = ""
    var scriptPath = ""
    var downloadPath = ""
    var cachePath = ""

    private var width = 0

    fun inin(ctx: Context) {
        rootPath = (ctx.getExternalFilesDir(null) ?: ctx.filesDir).absolutePath + "/"
        adRulePath = dir(rootPath + "ad/")
        scriptPath = dir(rootPath + "script/")
        downloadPath = dir(rootPath + "download/")
        cachePath = dir(ctx.cacheDir.absolutePath + "/")
        width = ctx.resources.displayMetrics.widthPixels
    }

    private fun dir(path: String): String {
        File(path).mkdirs()
        return path
    }

    fun getWidth(): Int = width

    // 内核：0 系统 WebView，1 X5
    var webviewCore: Int
        get() = Configs.get("core", 0)
        set(value) = Configs.set("core", value)

    var homeUrl: String
        get() = Configs.get("homeUrl", "m:home")
        set(value) = Configs.set("homeUrl", value)

    var engineUrl: String
        get() = Configs.get("engineUrl", "https://www.baidu.com/s?wd=%s")
        set(value) = Configs.set("engineUrl", value)
}
