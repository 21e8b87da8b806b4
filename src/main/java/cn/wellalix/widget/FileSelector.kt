/*
 * Forwards a file pick to the current activity's selectFile through App.withActivity, passing only
 * the callback along.
 */
package cn.wellalix.widget

import android.content.Context
import cn.wellalix.config.App

/**
 * 选择文件：由 BrowserActivity.selectFile 选取，回调文件路径。
 * type 为想要的扩展名（系统选择器按 MIME 类型筛选，js 没有通用的类型，故不筛选）
 */
object FileSelector {
    fun show(ctx: Context, callback: (String) -> Unit, type: String) {
        App.withActivity { it.selectFile(callback) }
    }
}
