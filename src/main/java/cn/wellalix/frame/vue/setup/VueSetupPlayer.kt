/*
 * Builds the player settings page as one EdListView with click and switch handlers, filled by
 * VueSetupPlayerInit before it becomes the page view; the add button is hidden.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.config.App
import cn.wellalix.page.base.VuePage
import m.you.hou.R

/**
 * 播放器设置（:setup/player）
 */
class VueSetupPlayer(ctx: Context) : VuePage(ctx, null) {
    init {
        name = App.getString(R.string.set2player)
        getBtnAdd()?.visibility = GONE
        val listView = EdListView(ctx)
        listView.nAdapter.onItemClickListener = VueSetupPlayerItemClick(listView)
        listView.nAdapter.nOnSwitchCheckedChangeListener = VueSetupPlayerSwitch(listView)
        VueSetupPlayerInit(listView)()
        setView(listView)
    }
}
