package cn.wellalix.utils

import android.content.Intent
import android.net.Uri

import cn.wellalix.config.App
import core.base.utils.AndroidUtils
import m.you.hou.R
import java.net.URLEncoder

/**
 * 小工具：投屏、分享、翻译
 */
object WidgetUtils {

    /**
     * 投屏：把视频地址交给能接收视频的投屏应用。
     * 没有地址时（菜单的投屏）要在网络中找投屏设备：这里没有设备，只提示找不到
     */
    fun dlna(name: String, url: String) {
        if (url.isEmpty()) return App.toast(App.getString(R.string.dlnaNoDevice))
        App.withActivity {
            try {
                val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
                    .putExtra(Intent.EXTRA_TITLE, name)
                it.startActivity(Intent.createChooser(intent, "投屏"))
            } catch (e: Exception) {
                App.toast("没有可投屏的应用")
            }
        }
    }

    /** 分享本应用 */
    fun share() {
        App.withActivity { AndroidUtils.share(it, null, App.getString(R.string.app_name)) }
    }

    /** 用翻译网页翻译 text */
    fun fanyi(text: String) {
        Manager.open("https://translate.google.com/?sl=auto&tl=zh-CN&text=" + URLEncoder.encode(text, "UTF-8"))
    }
}
