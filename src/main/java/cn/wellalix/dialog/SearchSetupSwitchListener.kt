/*
 * Maps a switch toggle at a given list row to the AppInfo.X flag for that row; positions outside
 * 3–8 are ignored.
 */
package cn.wellalix.dialog

import cn.wellalix.config.AppInfo

/**
 * Row numbers must match the addItem order in SearchSetupDialog.
 */
object SearchSetupSwitchListener: (Boolean, Int) -> Unit{
    override fun invoke(z: Boolean, position: Int) {
        when(position) {
            3 -> AppInfo.X.clickRecord2Search = z
            4 -> AppInfo.X.clickEngine2Search = z
            5 -> AppInfo.X.showSystemCopyContent = z
            6 -> AppInfo.X.clickNullContentExitSearch = z
            //关闭搜索提示
            7 -> {
                AppInfo.X.closeSearchTips = z
            }
            //搜索记录
            8 -> {
                AppInfo.X.searchBookmarkRecord = z
            }
        }
    }
}
