/*
 * Handles the add button of the UA setup list. It shows an input dialog for a name and a value,
 * and if either is empty it shows a toast and keeps nothing. Otherwise it saves a new UaSql row
 * and appends a matching entry to the list.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.inputDialog
import cn.wellalix.utils.inputListener
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import lib.common.util.ui.UiUtils
import m.you.hou.R

internal class VueSetupUaAddClickListener(private val listView: ListView) :
    View.OnClickListener {
    override fun onClick(v: View) {
        App.withActivity(
            inputDialog(
                hint = App.getString(R.string.edit),
                nameKey = App.getString(R.string.name),
                nameValue = "",
                value = App.getString(R.string.value), typeValue = "",
                code = 1,
                confirm = App.getString(R.string.add),
                cancel = App.getString(R.string.cancel),
                onInputListener = inputListener { t, t2 ->
                    if (UiUtils.isEmpty(t) || UiUtils.isEmpty(t2)) {
                        App.toast(App.getString(R.string.tipsValueNotNull))
                        return@inputListener
                    }
                    val s = UaSql(t, t2)
                    s.save()
                    // The row id is read only after save(), so the item is built after saving. The
                    // Long id is narrowed to Int for ListItem, and the saved value becomes the
                    // item's message.
                    val item = ListItem(s.id.toInt(), s.name)
                    item.setMsg(s.value)
                    listView.addItem(item)
                })
        )
    }
}
