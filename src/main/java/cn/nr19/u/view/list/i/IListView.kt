package cn.nr19.u.view.list.i

import android.content.Context
import android.util.AttributeSet
import cn.nr19.u.view.list.BaseListView

/**
 * IListItem 的列表
 */
open class IListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseListView<IListItem>(context, attrs)
