/*
 * Acts on a menu choice for the row at position: 0 toggles that row's selection and redraws only
 * that row, and 1 shows a confirmation dialog wired to DeleteConfirmAction(this). Other values are
 * ignored.
 */
package cn.wellalix.dialog

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtilsTextAction
import cn.wellalix.widget.listview.ListView
import m.you.hou.R

class ItemMenuAction(val view: ListView, val position: Int) : (Int) -> Unit {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                val item = view.getItem(position)
                if (item != null) {
                    item.isSelected = !item.isSelected
                    view.refreshItem(position)
                }
            }
            1 -> App.runOnUi(DiaUtilsTextAction(null, "删除确认", App.getString(R.string.confirm), DeleteConfirmAction(this), App.getString(R.string.cancel)))
        }
    }
}
