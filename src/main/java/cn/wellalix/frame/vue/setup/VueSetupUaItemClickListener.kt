/*
 * Opens a small Edit/Delete menu beside a tapped UA list entry and applies the choice to both the
 * list and the stored UaSql row. The menu callback receives the chosen index: 0 opens an input
 * dialog prefilled with the item's name and message, and 1 asks for confirmation before deleting.
 * The item is looked up by position again when an option is chosen, and the row is found through
 * the item's id, so list ids must match the database ids.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.inputDialog
import cn.wellalix.utils.inputListener
import cn.wellalix.utils.redioMiniDialog
import cn.wellalix.utils.textDialog
import cn.wellalix.widget.listview.ListView
import cn.nr19.u.UView
import lib.common.util.ui.UiUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import m.you.hou.R
import org.litepal.LitePal

internal class VueSetupUaItemClickListener(private val listView: ListView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int
    ) {
        // Runs with the chosen menu index. If no item is at the tapped position any more, nothing
        // happens.
        val r: (Int) -> Unit =
            result@{ i ->
                val item = listView.getItem(position) ?: return@result
                when (i) {
                    0 -> App.withActivity(
                        inputDialog(
                            App.getString(R.string.edit),
                            "name",
                            item.name,
                            1,
                            "value",
                            item.getMsg(),
                            confirm = App.getString(R.string.edit),
                            cancel = App.getString(R.string.cancel),
                            onInputListener = inputListener { t, t2 ->
                                if (UiUtils.isEmpty(t) || UiUtils.isEmpty(t2)) {
                                    App.toast(App.getString(R.string.tipsValueNotNull))
                                    return@inputListener
                                }
                                item.name = t
                                item.setMsg(t2)
                                listView.refreshItem(position)
                                // The list is changed before the row is looked up, so if no row
                                // has this id, the display shows the new text but nothing is
                                // saved.
                                val s = LitePal.find(UaSql::class.java, item.id.toLong()) ?: return@inputListener
                                s.name = t
                                s.value = t2
                                s.save()
                            }
                        )
                    )

                    1 -> App.withActivity(
                        textDialog(
                            message = App.getString(R.string.tipsDelete),
                            confirm = App.getString(R.string.confirm),
                            cancel = App.getString(R.string.cancel),
                            doit = {
                                if (it == 0) {
                                    // Deletes the row by id first and then drops the entry at the
                                    // tapped position, only when the dialog callback reports 0.
                                    LitePal.delete(UaSql::class.java, item.id.toLong())
                                    listView.removeItem(position)
                                }
                            }
                        )
                    )
                }
            }
        val y: Float
        // The menu is placed at the horizontal point the list recorded for the last touch, and at
        // the vertical position of the tapped view.
        val x = listView.nDownX
        y = UView.getY(view)
        App.withActivity(
            redioMiniDialog(
                mutableListOf(
                    App.getString(R.string.edit),
                    App.getString(R.string.delete)
                ), 0,
                r, width = 120, x = x, y = y
            )
        )
    }
}
