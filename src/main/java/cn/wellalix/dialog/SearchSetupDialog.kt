/*
 * Builds a settings dialog whose list rows read from and write back to AppInfo.X. Rows 0–2 open an
 * input box or a radio popup on click and store the chosen value. Rows 3–8 carry switches whose
 * changes go to SearchSetupSwitchListener. Both handlers identify a setting only by row position,
 * so the order of the addItem calls must stay in step with them.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.UText
import cn.nr19.u.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import lib.app.dialog.BaseDialog
import m.you.hou.R

class SearchSetupDialog : BaseDialog() {

    /**
     * Labels for engineListStyle, which stores an index into this array; the same array feeds the
     * radio popup and the text of row 2.
     */
    val layoutStyles = arrayOf("固定4列", "流式标签")

    init {
        onInit = {
            val list = EdListView(ctx)

            list.nAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, itemView: View, position: Int) {
                    when(position) {
                        0 -> {
                            // Entries below 1 are raised to 1, so "0" or "-5" stores 1, while
                            // larger values such as 100 are kept as typed; the row text is then
                            // updated and redrawn from the stored value.
                            DiaUtils.input("快搜引擎线程数","建议 5-30", listener = { str, _ ->
                                val getInt = UText.toInt(str)
                                var value = getInt
                                if(getInt < 1) value = 1
                                AppInfo.X.msouThreadNumber = value
                                list.setValue(position, value.toString())
                                list.refreshItem(position)
                            })
                        }
                        1 -> {
                            // Same clamping as row 0, stored in batchSearchThreadNumber instead.
                            DiaUtils.input("聚合引擎线程数","建议 5-30", listener = { str, _ ->
                                val getInt = UText.toInt(str)
                                var value = getInt
                                if(getInt < 1) value = 1
                                AppInfo.X.batchSearchThreadNumber = value
                                list.setValue(position,value.toString())
                                list.refreshItem(position)
                            })
                        }
                        2 -> {
                            // The popup is placed at the list's last touch X and the clicked row's
                            // Y; the chosen index is saved, then the matching label replaces the
                            // row text.
                            DiaUtils.redio_mini(list.nDownX, UView.getY(itemView), { index ->
                                AppInfo.X.engineListStyle = index
                                list.setValue(position,layoutStyles[index])
                                list.refreshItem(position)
                            }, layoutStyles)
                        }
                    }
                }
            }
            list.nAdapter.nOnSwitchCheckedChangeListener = SearchSetupSwitchListener

            setTitle(App.getString(R.string.search_setup))
            setView(list)

            App.post {
                // Each call's position becomes the index the click and switch handlers match on,
                // so inserting a row here shifts every later setting.
                list.addItem(EdListItem(6, App.getString(R.string.search_msou_thread), AppInfo.X.msouThreadNumber.toString()))
                list.addItem(EdListItem(6, App.getString(R.string.search_batch_thread), AppInfo.X.batchSearchThreadNumber.toString()))
                list.addItem(EdListItem(6, App.getString(R.string.search_engine_style), layoutStyles[AppInfo.X.engineListStyle]))
                // Switch rows start from each Boolean flag's current value, passed as text.
                list.addItem(EdListItem(2, App.getString(R.string.search_record2search), AppInfo.X.clickRecord2Search.toString()))
                list.addItem(EdListItem(2, App.getString(R.string.search_engine2search), AppInfo.X.clickEngine2Search.toString()))
                list.addItem(EdListItem(2, App.getString(R.string.search_displayCopyContent), AppInfo.X.showSystemCopyContent.toString()))
                list.addItem(EdListItem(2, App.getString(R.string.search_clickNull2Exit), AppInfo.X.clickNullContentExitSearch.toString()))
                list.addItem(EdListItem(2, App.getString(R.string.search_closeSearchTips), AppInfo.X.closeSearchTips.toString()))
                list.addItem(EdListItem(2, App.getString(R.string.search_searchRecord), AppInfo.X.searchBookmarkRecord.toString()))
            }

        }

    }

}
