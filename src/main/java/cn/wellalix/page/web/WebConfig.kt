package cn.wellalix.page.web

import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.WebsiteSql
import lib.browser.util.UrlUtils
import org.litepal.LitePal

/**
 * 网页设定：全局设置加上网址设定（WebsiteSql）
 */
class WebConfig {
    var ua = ""
    var videoEqReg = ""
    var enableJavascript = true
    var noImage = false
    var adblock = true
    var pcMode = false
    var openThirdApp = true
    var enableScript = true

    /** 按 url 的主机重新读取设定 */
    fun reloadConfig(url: String): WebConfig {
        val sql = UrlUtils.getHost(url)?.let { LitePal.where("host=?", it).findFirst(WebsiteSql::class.java) } ?: WebsiteSql()
        pcMode = AppInfo.pcMode || sql.pcMode
        ua = if (sql.ua.isNotBlank()) sql.ua else if (pcMode) PC_UA else ""
        videoEqReg = sql.videoUrlReg
        enableJavascript = AppInfo.enableJavascript && !sql.disableJavascript
        noImage = AppInfo.noImageMode || sql.enableNoPicMode
        adblock = AppInfo.adBlock && !sql.disableAdblock
        openThirdApp = AppInfo.enableThirdUrl && !sql.disableOpenThirdApp
        enableScript = !sql.disableScript
        return this
    }

    companion object {
        const val PC_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
    }
}
