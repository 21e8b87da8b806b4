/*
 * Builds the search settings page as one EdListView with a click handler and a shared switch
 * handler object, filled by VueSetupSearchItems before it becomes the page view; the add button is
 * hidden.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.config.App
import cn.wellalix.page.base.VuePage
import m.you.hou.R

/**
 * 搜索设置（m:setup/so）
 */
class VueSetupSearch(ctx: Context) : VuePage(ctx, null) {
    init {
        name = App.getString(R.string.搜索设置)
        getBtnAdd()?.visibility = GONE
        val listView = EdListView(ctx)
        listView.nAdapter.onItemClickListener = VueSetupSearchClickListener(listView)
        listView.nAdapter.nOnSwitchCheckedChangeListener = VueSetupSearchToggleListener
        VueSetupSearchItems(listView)()
        setView(listView)
    }
}
