/*
 * RecyclerView-based list of ListItem rows that can be reordered by long-press drag, plus click
 * helpers that recover the list and the clicked item from the row view. enableDrag installs one
 * ItemTouchHelper. Each move edits the backing list and tells the adapter, and the stored callback
 * runs when a drag is released.
 */
package cn.wellalix.widget.listview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.nr19.u.view.list.BaseListView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * ListItem 的列表，可拖动排序
 */
open class ListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseListView<ListItem>(context, attrs) {

    // 拖动放下后回调；为 null 时不能拖动
    var dragListener: (() -> Unit)? = null
    /**
     * Created once; later enableDrag calls only replace the callback.
     */
    private var dragHelper: ItemTouchHelper? = null

    /**
     * 长按拖动项目改变顺序，每次放下后回调 listener
     */
    fun enableDrag(listener: () -> Unit) {
        dragListener = listener
        if (dragHelper != null) return
        dragHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Read at every long press, so setting dragListener to null turns dragging off without
            // detaching the helper.
            override fun isLongPressDragEnabled() = dragListener != null

            // Drags in all four directions. The swipe flags are 0, so rows can't be swiped away.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder) =
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

            override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // Moves one step at a time: for [A, B, C] with from 0 and to 2, removing A gives
                // [B, C], and inserting at 2 gives [B, C, A].
                list.add(to, list.removeAt(from))
                nAdapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

            override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Runs when the row is released, so the callback sees the final order.
                dragListener?.invoke()
            }
        }).apply { attachToRecyclerView(this@ListView) }
    }

    /**
     * 项目的标记（存在 url 中）
     */
    fun signAt(i: Int): String? = getItem(i)?.url

    /**
     * 点击项目，可直接设为 nAdapter.onItemClickListener
     */
    interface OnItemClick<T> : BaseQuickAdapter.OnItemClickListener {
        fun onClick(t: T, i: Int, l: ListView)

        @Suppress("UNCHECKED_CAST")
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            // Assumes the row view is a direct child of this ListView. The item is taken from
            // l.list by position and cast without a check.
            val l = view.parent as ListView
            onClick(l.list[position] as T, position, l)
        }
    }

    /**
     * 长按项目，可直接设为 nAdapter.onItemLongClickListener
     */
    interface OnItemLongClick<T> : BaseQuickAdapter.OnItemLongClickListener {
        fun onLongClick(t: T, i: Int, l: ListView)

        @Suppress("UNCHECKED_CAST")
        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int): Boolean {
            val l = view.parent as ListView
            onLongClick(l.list[position] as T, position, l)
            return true
        }
    }
}
