/*
 * Base for quick adapters over ListItem rows. It keeps an optional selection callback and a helper
 * that sets text only when the view is a TextView, writing empty text for null.
 */
package cn.wellalix.ui.adapter

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * ListItem 列表的适配器：行内勾选改变时回调 onSelectChange(是否选中, 位置)
 */
abstract class BaseListItemAdapter(layoutId: Int, data: List<ListItem>) :
    BaseQuickAdapter<ListItem, BaseViewHolder>(layoutId, data) {

    var onSelectChange: ((Boolean, Int) -> Unit)? = null

    /** view 为文字控件时显示 text */
    fun setViewText(view: View?, text: String?) {
        (view as? TextView)?.text = text ?: ""
    }
}
