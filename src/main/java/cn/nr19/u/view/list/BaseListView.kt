/*
 * A RecyclerView whose rows come from its own list through nAdapter. The add, set, remove, clear
 * and refresh methods post each change together with the adapter notification through App.post.
 * dispatchTouchEvent records every press before children see it.
 */
package cn.nr19.u.view.list

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.nr19.u.view.list.i.IListItem
import cn.wellalix.config.App
import m.you.hou.R

/**
 * 列表控件的共同部分：数据 list、适配器 nAdapter，并记下最近一次按下的屏幕位置（弹出菜单用）。
 * 改动数据的方法都在界面线程执行，后台线程也可以调用。
 */
open class BaseListView<T : IListItem>(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    val list: MutableList<T> = ArrayList()

    /**
     * The default adapter wraps list itself, so changes to list appear after a notification.
     * Assigning a new adapter also installs it on the RecyclerView.
     */
    var nAdapter = ListItemAdapter(R.layout.list_item, list)
        set(value) {
            field = value
            adapter = value
        }

    var nDownX = 0f
    var nDownY = 0f

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = nAdapter
    }

    /**
     * 设置项目布局；columns 大于 1 为网格，horizontal 为横向列表
     */
    fun setup(layout: Int, columns: Int = 1, horizontal: Boolean = false) {
        nAdapter.setLayout(layout)
        // A columns value of 1 or less gives a linear list; 3 gives a three-column grid and
        // ignores horizontal.
        layoutManager = if (columns > 1) GridLayoutManager(context, columns)
        else LinearLayoutManager(context, if (horizontal) HORIZONTAL else VERTICAL, false)
    }

    /**
     * Returns null for an index outside the list.
     */
    open fun getItem(i: Int): T? = list.getOrNull(i)

    fun addItem(obj: T) = App.post {
        list.add(obj)
        nAdapter.notifyDataSetChanged()
    }

    fun setList(items: List<T>) = App.post {
        list.clear()
        list.addAll(items)
        nAdapter.notifyDataSetChanged()
    }

    fun removeItem(i: Int) = App.post {
        list.removeAt(i)
        nAdapter.notifyDataSetChanged()
    }

    fun clear() = App.post {
        list.clear()
        nAdapter.notifyDataSetChanged()
    }

    fun refresh() = App.post { nAdapter.notifyDataSetChanged() }

    fun refreshItem(i: Int) = App.post { nAdapter.notifyItemChanged(i) }

    /**
     * 只选中 position 这一项
     */
    fun setSelected(position: Int) {
        // The flags change at once on the caller's thread, while the redraw is posted.
        list.forEachIndexed { i, item -> item.isSelected = i == position }
        refresh()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            nDownX = ev.rawX
            nDownY = ev.rawY
        }
        return super.dispatchTouchEvent(ev)
    }
}
