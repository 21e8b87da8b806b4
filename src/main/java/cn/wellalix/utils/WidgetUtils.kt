/*
 * Small actions: a casting stub that only shows a toast, sharing the app name, and translating
 * text through a web page.
 */
package cn.wellalix.utils


import cn.wellalix.config.App
import core.base.utils.AndroidUtils
import m.you.hou.R
import java.net.URLEncoder

/**
 * 小工具：投屏、分享、翻译
 */
object WidgetUtils {

    /** 投屏：需要网络中的投屏设备，这里没有设备，只提示找不到 */
    fun dlna(name: String, url: String) = App.toast(App.getString(R.string.dlnaNoDevice))

    /** 分享本应用 */
    fun share() {
        App.withActivity { AndroidUtils.share(it, null, App.getString(R.string.app_name)) }
    }

    /** 用翻译网页翻译 text */
    fun fanyi(text: String) {
        // Opened through Manager.open, so the translation loads as an ordinary web page.
        Manager.open("https://translate.google.com/?sl=auto&tl=zh-CN&text=" + URLEncoder.encode(text, "UTF-8"))
    }
}
