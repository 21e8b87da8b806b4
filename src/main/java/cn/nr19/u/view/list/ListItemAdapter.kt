/*
 * Adapts IListItem data to rows on top of BaseQuickAdapter. convert clears what a reused row still
 * carries, lets upitem fill the row, then applies msgColor.
 */
package cn.nr19.u.view.list

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import cn.nr19.u.view.list.i.IItemAdatper
import cn.nr19.u.view.list.i.IListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import m.you.hou.R

/**
 * 列表适配器：每行用 IItemAdatper.upitem 按项目字段绑定
 */
open class ListItemAdapter<T : IListItem>(layout: Int, data: List<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layout, data), IItemAdatper {

    override var viewWidth = 0
    override var fromHtml = false
    override var autoHideView = true
    override var tintColor = 0
    override var bk_dw_selected_resId = 0
    override var bk_dw_notselected_resId = 0
    override var name_selected_color = 0
    override var name_notselect_color = 0
    override var imgHeight = 0
    override var nChildButton: IntArray? = null
    override var nOnSwitchCheckedChangeListener: ((Boolean, Int) -> Unit)? = null
    override var style = 0

    // msg 的颜色，0 为不设
    var msgColor = 0

    fun setLayout(layout: Int) {
        // BaseQuickAdapter inflates rows from mLayoutResId, so a new layout applies only to rows
        // created afterwards.
        mLayoutResId = layout
    }

    override fun convert(helper: BaseViewHolder, item: T) {
        // 复用的行还带着上一项的状态：开关监听先摘掉（upitem 设勾选时不误报），图片先显示（upitem 也这样做）
        helper.getView<CompoundButton>(R.id.switch1)?.setOnCheckedChangeListener(null)
        // getView gives null when the layout has no such view, so these steps are skipped for
        // layouts without a switch, check or image.
        helper.getView<CompoundButton>(R.id.check)?.setOnCheckedChangeListener(null)
        helper.getView<View>(R.id.img)?.visibility = View.VISIBLE
        upitem(helper.itemView.context, helper, item)
        // Applied after upitem, so it overrides any color upitem sets; with 0, the text keeps
        // whatever color it already has.
        if (msgColor != 0) helper.getView<TextView>(R.id.msg)?.setTextColor(msgColor)
    }
}
