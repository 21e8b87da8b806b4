/*
 * Binds EdListItem rows to the ed_list_item layout. Just before the shared binder runs, each row's
 * type and value are turned into display fields, and switch changes are written straight back into
 * value.
 */
package cn.nr19.u.view.list.list_ed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.nr19.u.view.list.BaseListView
import cn.nr19.u.view.list.ListItemAdapter
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseViewHolder
import m.you.hou.R

/**
 * 设定列表：每行一个 EdListItem，按 type 显示值、开关或箭头。
 * 拨动开关会写回项目的 value，再回调 nAdapter.nOnSwitchCheckedChangeListener(是否开启, 位置)。
 */
class EdListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseListView<EdListItem>(context, attrs) {

    init {
        nAdapter = EdAdapter()
    }

    override fun getItem(i: Int): EdListItem = list[i]

    /**
     * Refreshing the row makes convert rebuild msg and the switch state from the new value; for
     * example, setValue(3, "false") on a type 2 row unticks it.
     */
    fun setValue(i: Int, value: String) {
        list[i].value = value
        refreshItem(i)
    }

    inner class EdAdapter : ListItemAdapter<EdListItem>(R.layout.ed_list_item, list) {
        override fun convert(helper: BaseViewHolder, item: EdListItem) {
            // 值显示在 msg；开关的值即勾选状态；分组标题用选中色
            item.msg = if (item.type == 2 || item.type == 5 || item.type == 8) null else item.value
            // Only the exact text "true" counts as on; "True" or "1" leaves the switch off.
            item.isSelected = item.value == "true"
            item.color = if (item.type == 8) App.getColor(R.color.select) else 0
            super.convert(helper, item)
            helper.getView<View>(R.id.switch1).visibility = if (item.type == 2) View.VISIBLE else View.GONE
            helper.getView<View>(R.id.enter).visibility = if (item.type == 5) View.VISIBLE else View.GONE
            // value is updated before the callback, so a listener that reads the list sees the new
            // state; the position is read when the switch changes.
            helper.setOnCheckedChangeListener(R.id.switch1) { _, isChecked ->
                item.value = isChecked.toString()
                nOnSwitchCheckedChangeListener?.invoke(isChecked, helper.layoutPosition)
            }
        }
    }
}
