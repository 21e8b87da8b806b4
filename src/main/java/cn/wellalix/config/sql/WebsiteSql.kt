/*
 * LitePal row of per-host switches; every flag defaults to false, and ua and videoUrlReg default
 * to empty.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 网址设定：一个主机一行
 */
class WebsiteSql : LitePalSupport() {
    var id = 0L
    var host = ""
    var ua = ""
    var videoUrlReg = ""
    var disableScript = false
    var disableJavascript = false
    var enableNoPicMode = false
    var disableOpenThirdApp = false
    var disableAdblock = false
    var pcMode = false
    var invisible = false
    var banTouch = false
}
