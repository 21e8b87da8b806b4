/*
 * Bridges the script list's adapter callbacks to actions. A tap builds and runs an ItemMenuAction
 * for that row. A long press runs ItemRunAction on the activity and returns true, so no tap
 * follows.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseQuickAdapter

// 脚本列表：点击弹出菜单
class ItemMenuHandler(private val root: VueSetupScript) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        ItemMenuAction(root, position, view)()
    }
}

// 脚本列表：长按注入当前网页
class ItemRunHandler(private val root: VueSetupScript) : BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int): Boolean {
        App.withActivity(ItemRunAction(root, position))
        return true
    }
}
