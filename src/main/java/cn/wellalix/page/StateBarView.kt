package cn.wellalix.page

import android.content.Context
import android.view.View

/**
 * 页面顶部的状态栏条，背景为页面的头部颜色；高度由所在布局决定
 */
class StateBarView(context: Context) : View(context)
