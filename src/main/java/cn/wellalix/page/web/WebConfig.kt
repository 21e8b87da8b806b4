/*
 * Holds the effective settings for one page, made by combining the global AppInfo switches with a
 * WebsiteSql row found by host. reloadConfig overwrites every field from those two sources and
 * returns the same object, so calls can be chained. siteHost reduces a URL to the domain used as
 * the key for site settings.
 */
package cn.wellalix.page.web

import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.WebsiteSql
import core.base.utils.RegexUtils
import lib.browser.util.UrlUtils
import lib.common.util.ui.UiUtils
import org.litepal.LitePal

/**
 * 网页设定：全局设置加上网址设定（WebsiteSql）
 */
class WebConfig {
    /**
     * Empty means the engine's default agent.
     */
    var ua = ""
    var videoEqReg = ""
    var enableJavascript = true
    var noImage = false
    var adblock = true
    var pcMode = false
    var openThirdApp = true
    var enableScript = true
    // 网站的隐身模式：不记录历史
    var invisible = false

    /** 按 url 的主机重新读取设定，主机没有设定时用主域名（菜单的网站设置按主域名保存） */
    fun reloadConfig(url: String): WebConfig {
        // The exact host is tried before the site domain, and an empty siteHost is dropped. When
        // neither has a row, a new WebsiteSql supplies the defaults.
        val sql = listOfNotNull(UrlUtils.getHost(url), siteHost(url).ifEmpty { null })
            .firstNotNullOfOrNull { LitePal.where("host=?", it).findFirst(WebsiteSql::class.java) } ?: WebsiteSql()
        // pcMode and noImage are on if either the global or the site switch is on. The other
        // features need the global switch on and no site disable, so a site can only turn off what
        // is on globally. For example, adBlock true with disableAdblock true gives adblock false.
        pcMode = AppInfo.pcMode || sql.pcMode
        // A site agent wins. Otherwise PC mode gets PC_UA and normal mode gets the empty default;
        // a blank site ua with global pcMode on gives PC_UA.
        ua = if (sql.ua.isNotBlank()) sql.ua else if (pcMode) PC_UA else ""
        videoEqReg = sql.videoUrlReg
        enableJavascript = AppInfo.enableJavascript && !sql.disableJavascript
        noImage = AppInfo.noImageMode || sql.enableNoPicMode
        adblock = AppInfo.adBlock && !sql.disableAdblock
        openThirdApp = AppInfo.enableThirdUrl && !sql.disableOpenThirdApp
        // Script injection depends only on the site row.
        enableScript = !sql.disableScript
        invisible = sql.invisible
        return this
    }

    companion object {
        /** 网站设置的主机：url 的主域名（如 news.example.com → example.com） */
        fun siteHost(url: String): String {
            // take the host part of the url, skipping wildcard rules
            var host = ""
            // The pattern wants a label, optionally followed by .com, .cn, .net or .org, then a
            // dot and a suffix of 1 to 10 letters, ending at /, the end of the text, ^ or :.
            val match = RegexUtils.match(url,
                "[^|\\.|/][0-9a-zA-Z-]+(\\.(com|cn|net|org))?\\.[a-zA-Z]{1,10}(/|$|\\^|:)")
            if (!UiUtils.isBlank(match)){
                // Removes the terminators the match can end with; example.com/ becomes
                // example.com.
                val s = match!!.replace("/", "").replace("^", "").replace(":", "")
                // A match that starts with "*" leaves host empty; a one-character
                // match is kept as it is.
                if (s.length > 1){
                    if (s.substring(0, 1) != "^" && s.substring(0, 1) != "*") host = s
                } else host = s
            }
            return host
        }

        const val PC_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
    }
}
