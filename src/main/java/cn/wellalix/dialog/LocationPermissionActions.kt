/*
 * Three list callbacks share one ListView of saved per-domain location decisions. LoadItemsAction
 * fills it from the database, a tap flips one record between allowed and denied, and a long press
 * deletes one record after confirmation. Each row id is the record id narrowed to Int, which the
 * tap and delete handlers widen back to Long to find the record again.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import com.chad.library.adapter.base.BaseQuickAdapter
import m.you.hou.R
import org.litepal.LitePal

/*
 * 位置权限管理（Dia位置权限管理）的列表：每行一个记住的域名（id 为 WeizhiRecoredSql 的 id），msg 为是否允许
 */

private fun canText(can: Boolean) = App.getString(if (can) R.string.位置_允许 else R.string.位置_拒绝)

/** 读取记住的域名 */
class LoadItemsAction(private val listView: ListView) : () -> Unit {
    override fun invoke() {
        listView.setList(LitePal.findAll(WeizhiRecoredSql::class.java).map {
            ListItem(it.id.toInt(), it.domain).apply { msg = canText(it.can) }
        })
    }
}

/** 单击：允许与拒绝互换 */
class SelectItemAction(private val listView: ListView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val item = listView.getItem(position) ?: return
        // Returns quietly when the row or its record no longer exists; otherwise the flipped value
        // is saved first and then mirrored into the row's text and redrawn.
        val sql = LitePal.find(WeizhiRecoredSql::class.java, item.id.toLong()) ?: return
        sql.can = !sql.can
        sql.save()
        item.msg = canText(sql.can)
        listView.refreshItem(position)
    }
}

/** 长按：确认后删除这条记录 */
class LongPressAction(private val listView: ListView) : BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int): Boolean {
        val item = listView.getItem(position) ?: return false
        DiaUtils.text(App.getString(R.string.tipsDelete)) {
            LitePal.delete(WeizhiRecoredSql::class.java, item.id.toLong())
            // The index is looked up again inside the confirm callback because rows may have
            // shifted since the long press; returning true below consumes the press, so no tap
            // follows.
            listView.removeItem(listView.list.indexOf(item))
        }
        return true
    }
}
