/*
 * With true, it opens the file import task for the view; with false, it toasts that file access
 * was not granted.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App

class ImportPermissionCallback(private val view: BookmarkListView) : (Boolean) -> Unit {
    override fun invoke(p1:Boolean) {
        if (!p1) {
            App.toast(App.getString(m.you.hou.R.string.未给予文件读写权限))
        } else {
            App.withActivity(ImportFileTask(view))
        }
    }
}
