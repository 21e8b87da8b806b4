/*
 * Saves each switch toggle in the interface settings list into a matching AppInfo flag. invoke
 * reads the toggled row's title and compares it with resource strings and one literal. It writes
 * isChecked into the first flag that matches, and an unmatched title changes nothing. The row
 * itself is not redrawn here.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Switch handler for the same list. isChecked is the switch's new state, and the row is found by
 * its display text.
 */
class VueSetupUiSwitch(
    private val pageHost: VueSetupUi,
    private val listView: EdListView
) : (Boolean, Int) -> Unit {

    /**
     * position indexes listView.list, the same list the titles come from.
     */
    override fun invoke(isChecked: Boolean, position: Int) {
        val itemName = listView.list[position].name
        // Titles are resolved on every toggle. The when compares them in order and stops at the
        // first equal one.
        val fullScreenText = App.getString(m.you.hou.R.string.全屏模式)
        val noImageText = App.getString(m.you.hou.R.string.无图模式)

        // The "主页下滑搜索" row is matched against a literal text, not a resource. It only toggles
        // while the row title equals that literal.
        when (itemName) {
            fullScreenText -> {
                AppInfo.enableFullMode = isChecked
            }

            noImageText -> {
                AppInfo.noImageMode = isChecked
            }

            App.getString(m.you.hou.R.string.set2ui2nav2z) -> {
                AppInfo.fixedNavigation = isChecked
            }

            App.getString(m.you.hou.R.string.长按搜索跳新窗口) -> {
                AppInfo.longSearchJumpWindow = isChecked
            }

            App.getString(m.you.hou.R.string.stateBarColorAuto) -> {
                AppInfo.statebarAutoColor = isChecked
            }

            App.getString(m.you.hou.R.string.navBarColorAuto) -> {
                AppInfo.navbarAutoColor = isChecked
            }

            App.getString(m.you.hou.R.string.set2ui2nav2transparent) -> {
                AppInfo.navbarTransparent = isChecked
            }

            App.getString(m.you.hou.R.string.自动打开上次未正常关闭页面) -> {
                AppInfo.ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian = isChecked
            }

            App.getString(m.you.hou.R.string.使用方形图标) -> {
                AppInfo.首页使用方形图标 = isChecked
            }

            App.getString(m.you.hou.R.string.隐藏主页标签) -> {
                AppInfo.hideHomePageTag = isChecked
            }

            "主页下滑搜索" -> {
                AppInfo.主页下滑搜索 = isChecked
            }

            // This is the only switch that also notifies the host after saving.
            App.getString(m.you.hou.R.string.功能界面窗口化) -> {
                // The flag is written before the host listener runs, so the listener already sees
                // the new value of AppInfo.isDialogMode.
                AppInfo.isDialogMode = isChecked
                pageHost.onOpenPageListener?.invoke()
            }
        }
    }
}
