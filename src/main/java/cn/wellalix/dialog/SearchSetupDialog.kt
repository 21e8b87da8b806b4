package cn.wellalix.dialog

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import h.a.c.a
import h.b.b.j_2
import i.d.a.a.a.d_2
import i.d.a.a.a.g_2
import m.you.hou.R

/**
 * Settings dialog whose row positions 0 to 8 come from the order rows are added below;
 * SearchSetupSwitchListener relies on the same positions.
 */
class SearchSetupDialog : a() {

    val layoutStyles = arrayOf("固定4列", "流式标签")

    override fun M() {
    }

    override fun A() {
        super.A()
    }

    init {
        setupAction = {
            val list = EdListView(O())
            list.w()

            list.nAdapter?.h_4 = object : d_2.c{
                override fun a(adapter: d_2<Any, g_2>, itemView: View, position: Int) {
                    when(position) {
                        0 -> {
                            DiaUtils.b("快搜引擎线程数","建议 5-30", { str, _ ->
                                val getInt = j_2.a(str)
                                var value = getInt
                                // Values below 1 are raised to 1, so "0" or "-3" stores 1; there
                                // is no upper bound.
                                if(getInt < 1) value = 1
                                AppInfo.X.msouThreadNumber = value
                                // The row's text is updated to the stored value, not the raw
                                // input, and then the row is redrawn.
                                list.a(position, value.toString())
                                list.g(position)
                            })
                        }
                        1 -> {
                            DiaUtils.b("聚合引擎线程数","建议 5-30",{ str, _ ->
                                val getInt = j_2.a(str)
                                var value = getInt
                                if(getInt < 1) value = 1
                                AppInfo.X.batchSearchThreadNumber = value
                                list.a(position,value.toString())
                                list.g(position)
                            })
                        }
                        2 -> {
                            DiaUtils.b(list.nDownPositionX, UView.getY(itemView), { which ->
                                val index = which
                                // The chosen position is stored as the style index: 0 is 固定4列, 1
                                // is 流式标签.
                                AppInfo.X.engineListStyle = index
                                list.a(position,layoutStyles[index])
                                list.g(position)
                            }, layoutStyles)
                        }
                    }
                }
            }
            list.nAdapter?.C = SearchSetupSwitchListener

            set_title(App.f_4.b(R.string.search_setup))
            b(list)

            App.f_4.a {
                // Rows 0 to 2 (type 6) open the input or choice handlers above; rows 3 to 8 (type
                // 2) are switches. Reordering these rows shifts every position-based handler.
                list.a(EdListItem(6, App.f_4.b(R.string.search_msou_thread), AppInfo.X.msouThreadNumber.toString()))
                list.a(EdListItem(6, App.f_4.b(R.string.search_batch_thread), AppInfo.X.batchSearchThreadNumber.toString()))
                // engineListStyle must be 0 or 1 to index layoutStyles.
                list.a(EdListItem(6, App.f_4.b(R.string.search_engine_style), layoutStyles[AppInfo.X.engineListStyle]))
                list.a(EdListItem(2, App.f_4.b(R.string.search_record2search), AppInfo.X.clickRecord2Search.toString()))
                list.a(EdListItem(2, App.f_4.b(R.string.search_engine2search), AppInfo.X.clickEngine2Search.toString()))
                list.a(EdListItem(2, App.f_4.b(R.string.search_displayCopyContent), AppInfo.X.showSystemCopyContent.toString()))
                list.a(EdListItem(2, App.f_4.b(R.string.search_clickNull2Exit), AppInfo.X.clickNullContentExitSearch.toString()))
                list.a(EdListItem(2, App.f_4.b(R.string.search_closeSearchTips), AppInfo.X.a().toString()))
                list.a(EdListItem(2, App.f_4.b(R.string.search_searchRecord), AppInfo.X.d().toString()))
            }

        }

    }

}
