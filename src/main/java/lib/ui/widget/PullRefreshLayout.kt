package lib.ui.widget

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * 下拉刷新
 */
class PullRefreshLayout(context: Context) : SwipeRefreshLayout(context)
