/*
 * Adds the given page through App.withActivity to the browser activity.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.page.Page

object PageUtils {

    /** 在当前窗口打开页面 */
    fun newPage(page: Page) {
        App.withActivity { it.addPage(page) }
    }
}
