/*
 * Handles taps on the search settings list. Only position 0, the thread-count row, responds, by
 * opening a numeric input dialog. The parsed number is clamped, saved under "msoThreadNumber" and
 * written back into the same row, which is then refreshed.
 */
package cn.wellalix.frame.vue.setup

import android.text.InputType
import android.view.View

import cn.nr19.u.UText

import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListView

import com.chad.library.adapter.base.BaseQuickAdapter

import lib.common.util.ui.UiUtils

class VueSetupSearchClickListener(private val listView: EdListView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int,
    ) {
        // Position 0 is the thread-count row, because VueSetupSearchItems adds it first.
        if (position==0){
            // Any value below 1 is raised to 1, so "0" or "-3" saves 1. There is no upper limit,
            // even though the hint suggests one.
            DiaUtils.input(
                title = "聚合引擎线程数",
                hit = "建议 5-30",
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                listener = { text: String, _: String ->
                    var num = UText.toInt(text)
                    if (num<1) num = 1
                    UiUtils.putInt("msoThreadNumber",num)
                    listView.setValue(position,num.toString())
                    listView.refreshItem(position)
                }
            )
        }
    }
}
