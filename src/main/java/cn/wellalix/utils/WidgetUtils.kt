package cn.wellalix.utils

import android.content.Intent
import android.net.Uri

import cn.wellalix.config.App

/**
 * 小工具
 */
object WidgetUtils {

    /** 投屏：把视频地址交给能接收视频的投屏应用 */
    fun dlna(name: String, url: String) {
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
}
