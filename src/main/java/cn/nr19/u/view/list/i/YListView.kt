package cn.nr19.u.view.list.i

import android.content.Context
import android.util.AttributeSet

/**
 * IListView：视频页的布局与绑定按这个类名引用它
 */
class YListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : IListView(context, attrs)
