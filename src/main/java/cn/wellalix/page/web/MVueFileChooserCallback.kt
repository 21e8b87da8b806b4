package cn.wellalix.page.web

import android.webkit.ValueCallback

import cn.wellalix.config.App

import m.you.hou.R

class MVueFileChooserCallback(
    val filePathCallback: ValueCallback<*>?,
) : (Boolean) -> Unit {
    override fun invoke(nShowFileChooser: Boolean) {
        // When false, only a tip is shown and no chooser is started.
        if (nShowFileChooser) {
            App.withActivity(FileChooserPermissionGranted(this))
        } else {
            App.toast(App.getString(R.string.tips_noFileRead2WritePw))
        }
    }

}
