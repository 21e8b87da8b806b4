/*
 * Builds the interface settings page. The five name arrays are created here and shared with both
 * the click handler and the row builder, so a stored index picks the same name in both.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.config.App
import cn.wellalix.page.base.VuePage
import m.you.hou.R

/**
 * 界面设置（:setup/ui）：选项的名称按保存的序号排列
 */
class VueSetupUi(ctx: Context) : VuePage(ctx, null) {
    init {
        name = App.getString(R.string.set2ui)
        getBtnAdd()?.visibility = GONE
        // Each array's position is the stored value; for example, pageAnimNames follows pageAnim
        // 0, 1 and 2 as WindowFt's pageAnim uses them.
        val desktopIconNames = arrayOf("黑白", "彩色")
        val nightModeNames = arrayOf("跟随系统", "开启", "关闭")
        val pageAnimNames = arrayOf("无", "平移", "覆盖")
        val pageTouchModeNames = arrayOf("点击左右", "上下滑动")
        val touchButtonModeNames = arrayOf("点击", "长按")
        val listView = EdListView(ctx)
        listView.nAdapter.onItemClickListener = VueSetupUiItemClick(
            this, listView, desktopIconNames, nightModeNames, pageAnimNames, pageTouchModeNames, touchButtonModeNames
        )
        listView.nAdapter.nOnSwitchCheckedChangeListener = VueSetupUiSwitch(this, listView)
        VueSetupUiInit(listView, desktopIconNames, nightModeNames, touchButtonModeNames, pageAnimNames, pageTouchModeNames)()
        setView(listView)
    }
}
