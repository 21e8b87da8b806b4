/*
 * Serves as a permission result: without file access it shows a toast, otherwise it asks the
 * activity to pick an image and passes the result to listener.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import m.you.hou.R

/**
 * 有读写权限时选一张图片，回调复制到应用中的路径
 */
class AppUtilsSelectImage(private val listener: (String) -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (!granted) App.toast(App.getString(R.string.tips_noFileRead2WritePw))
        else App.withActivity { it.selectFile(listener, "image/*") }
    }
}
