package cn.wellalix.config

import android.view.View
import m.you.hou.R

/** 关闭显示中的搜索提示 */
object CloseSearchTipsAction : () -> Unit {
    override fun invoke() = App.withActivity { it.findViewById<View>(R.id.searchTipsFrame).visibility = View.GONE }
}
