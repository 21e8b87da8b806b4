/*
 * Fills the search settings list when invoked, reading each row's value from UiUtils with a
 * default. The order of the rows fixes the positions the other listeners use: row 0 is the thread
 * count for VueSetupSearchClickListener, and rows 1 to 7 are the switches
 * VueSetupSearchToggleListener maps by position.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import lib.common.util.ui.UiUtils

import m.you.hou.R

class VueSetupSearchItems(private val listView: EdListView) : () -> Unit {
    override fun invoke() {
        // Type 6 value row; it shows 10 when no thread count is saved yet.
        listView.addItem(obj = EdListItem(6,App.getString(R.string.search_msou_thread),UiUtils.getInt("msoThreadNumber",10).toString()))
        // Switch rows 1 to 3 default to true when the key is unset.
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search_record2search),UiUtils.getBoolean("clickRecord2Search",true).toString()))
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search_engine2search),UiUtils.getBoolean("clickEngine2Search",true).toString()))
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search_displayCopyContent),UiUtils.getBoolean("showSystemCopyContent",true).toString()))

        // Switch rows 4 to 7 default to false. Their keys must match the ones the toggle listener
        // writes at the same positions.
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search_clickNull2Exit),UiUtils.getBoolean("clickNullContentExitSearch",false).toString()))
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search_closeSearchTips),UiUtils.getBoolean("closeSearchTips",false).toString()))
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search2Bookmark),UiUtils.getBoolean("searchBookmarkRecord",false).toString()))
        listView.addItem(obj = EdListItem(2,App.getString(R.string.search2History),UiUtils.getBoolean("search2History",false).toString()))
    }
}
