/*
 * Fills the settings list with eleven rows in display order, then refreshes it through
 * App.withActivity; VueSetupItemClick dispatches on these same strings. Every row uses type 5
 * except the R.string.other row, which uses 8 and has no click branch.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import m.you.hou.R

class VueSetupListInit(
    private val listView: EdListView
):()->Unit{
    override fun invoke() {
        App.apply {
            listView.addItem(EdListItem(5,getString(R.string.set2ui)))
            listView.addItem(EdListItem(5,getString(R.string.set2a)))
            listView.addItem(EdListItem(5,getString(R.string.隐私设置)))
            listView.addItem(EdListItem(5,getString(R.string.搜索设置)))
            listView.addItem(EdListItem(5,getString(R.string.set2player)))
            listView.addItem(EdListItem(5,getString(R.string.adblock)))
            listView.addItem(EdListItem(5,getString(R.string.script_setup)))
            listView.addItem(EdListItem(8,getString(R.string.other)))
            listView.addItem(EdListItem(5,getString(R.string.clearCache)))
            listView.addItem(EdListItem(5,getString(R.string.appHelp)))
            listView.addItem(EdListItem(5,getString(R.string.appAbout)))
            // refresh is requested once, after all eleven rows have been added.
            withActivity { listView.refresh() }
        }
    }
}
