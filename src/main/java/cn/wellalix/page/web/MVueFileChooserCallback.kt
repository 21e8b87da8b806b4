package cn.wellalix.page.web

import android.webkit.ValueCallback

import cn.wellalix.config.App

import m.you.hou.R

class MVueFileChooserCallback(
    val filePathCallback: ValueCallback<*>?,
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // When false, a tip is shown, no chooser is started and the page gets no file.
        if (granted) {
            App.withActivity(FileChooserPermissionGranted(this))
        } else {
            App.toast(App.getString(R.string.tips_noFileRead2WritePw))
            filePathCallback?.onReceiveValue(null)
        }
    }

}
