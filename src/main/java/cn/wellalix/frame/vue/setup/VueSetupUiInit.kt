/*
 * Appends every row of the interface settings list in a fixed order, reading each current value
 * from AppInfo. Choice rows show a name taken from one of the arrays, switch rows show their flag
 * as text, and text rows show the stored string. After all rows are added, it asks the list to
 * refresh once, on the activity.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * This constructor takes touchButtonModeNames before pageAnimNames, which is a different order
 * from VueSetupUiItemClick. Callers must pass the arrays in this order.
 */
class VueSetupUiInit(
    private val listView: EdListView,
    private val desktopIconNames: Array<String>,
    private val nightModeNames: Array<String>,
    private val touchButtonModeNames: Array<String>,
    private val pageAnimNames: Array<String>,
    private val pageTouchModeNames: Array<String>
) : () -> Unit {

    /**
     * Rows are appended in order, and each handler's position is its index in this sequence. Every
     * title must equal the text the click and switch handlers match on.
     */
    override fun invoke() {
        // Rows of this type show the name at the stored index. The stored index must be within 0
        // until the array size, or the lookup throws.
        listView.addItem(
            EdListItem(
                6,
                App.getString(m.you.hou.R.string.桌面图标),
                desktopIconNames[AppInfo.桌面图标]
            )
        )
        // nightMode 0, 1 or 2 picks the first, second or third name; NightModeReload turns the
        // same numbers into the activity's night mode.
        listView.addItem(
            EdListItem(
                6,
                App.getString(m.you.hou.R.string.夜间模式),
                nightModeNames[AppInfo.nightMode]
            )
        )
        // Switch rows carry their boolean state as "true" or "false".
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.全屏模式),
                AppInfo.enableFullMode.toString()
            )
        )
        // Like every row here, this flag is read once, when the page is built.
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.无图模式),
                AppInfo.noImageMode.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.stateBarColorAuto),
                AppInfo.statebarAutoColor.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.navBarColorAuto),
                AppInfo.navbarAutoColor.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.set2ui2nav2transparent),
                AppInfo.navbarTransparent.toString()
            )
        )
        // The flag is shown as it stands now; later changes show only when the handlers update the
        // row.
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.功能界面窗口化),
                AppInfo.isDialogMode.toString()
            )
        )
        // This heading has no value and matches no handler branch.
        listView.addItem(EdListItem(8, App.getString(m.you.hou.R.string.习惯)))
        // The first switch of the habit group, which starts at the heading above.
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.自动打开上次未正常关闭页面),
                AppInfo.ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.set2ui2nav2z),
                AppInfo.fixedNavigation.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.长按搜索跳新窗口),
                AppInfo.longSearchJumpWindow.toString()
            )
        )
        // These rows carry no value. A click only opens a page.
        listView.addItem(
            EdListItem(
                5,
                App.getString(m.you.hou.R.string.set2ui2nav2configs)
            )
        )
        listView.addItem(
            EdListItem(
                5,
                App.getString(m.you.hou.R.string.set2ui2menu2sort)
            )
        )
        // touchButtonModeNames holds two names, so touchNavMode selects between index 0 and 1.
        listView.addItem(
            EdListItem(
                6,
                App.getString(m.you.hou.R.string.隐藏按钮触发),
                touchButtonModeNames[AppInfo.touchNavMode]
            )
        )
        // pageAnim 0, 1 or 2 shows the matching name; PageAnimReload applies a change to the
        // current page.
        listView.addItem(
            EdListItem(
                6,
                App.getString(m.you.hou.R.string.翻页动画样式),
                pageAnimNames[AppInfo.pageAnim]
            )
        )
        // pageTouchModeNames holds two names, for pageTouchMode 0 and 1.
        listView.addItem(
            EdListItem(
                6,
                App.getString(m.you.hou.R.string.翻页触发模式),
                pageTouchModeNames[AppInfo.pageTouchMode]
            )
        )
        // Starts the home group. The next row shows AppInfo.homeUrl, which DeleteItemAction opens
        // when the last window closes.
        listView.addItem(
            EdListItem(
                8,
                App.getString(m.you.hou.R.string.shouye)
            )
        )
        // These rows show the stored text as is. An empty string shows nothing.
        listView.addItem(
            EdListItem(
                10,
                App.getString(m.you.hou.R.string.homePath),
                AppInfo.homeUrl
            )
        )
        // VueHome hides the logo when this value is empty and uses the app icon when it equals
        // this row's own title string.
        listView.addItem(
            EdListItem(
                10,
                App.getString(m.you.hou.R.string.homeLogo),
                AppInfo.homeLogo
            )
        )
        listView.addItem(
            EdListItem(
                10,
                App.getString(m.you.hou.R.string.homeBackImage),
                AppInfo.homeBackImage
            )
        )
        // From here the home group switches follow the text rows, in the order they appear on
        // screen.
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.隐藏主页标签),
                AppInfo.hideHomePageTag.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.使用方形图标),
                AppInfo.首页使用方形图标.toString()
            )
        )
        listView.addItem(
            EdListItem(
                2,
                App.getString(m.you.hou.R.string.主页下滑搜索),
                AppInfo.主页下滑搜索.toString()
            )
        )
        // Shown as plain text, not picked from an array.
        listView.addItem(
            EdListItem(
                10,
                App.getString(m.you.hou.R.string.主页上滑功能),
                AppInfo.主页上滑功能
            )
        )
        // A single refresh runs on the activity, after every row has been added.
        App.withActivity {
            listView.refresh()
        }
    }
}
