/*
 * Hides the search tips on the UI thread, and only while a browser screen is live.
 */
package cn.wellalix.config

/** 关闭显示中的搜索提示 */
object CloseSearchTipsAction : () -> Unit {
    override fun invoke() = App.withActivity { it.hideSearchTips() }
}
