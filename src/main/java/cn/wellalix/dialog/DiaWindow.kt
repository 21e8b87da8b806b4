package cn.wellalix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListView
import k.q.e.k_2
import m.you.hou.R
import o.e.a.c.a.d
import o.h.a.c.p.e

class DiaWindow : e() {

    /**
     * Assigned in onCreateView; deleteItem and RefreshWindowListAction need it set first.
     */
    lateinit var mList: ListView

    companion object {
        @JvmField
        val NO_INDEX: Int = 0

        @JvmStatic
        fun deleteItem(window: DiaWindow, pos: Int): Unit {
            window.mList.items.removeAt(pos)
            window.mList.refresh()
            // Removing the last item calls f() on the window.
            if (window.mList.getSize() == 0) {
                window.f()
            }
            // DeleteItemAction gets the same position after the local list has already dropped the
            // item.
            App.withActivity(DeleteItemAction(window, pos))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dia_window, null)

        root.findViewById<View>(2131230852).setOnClickListener(CloseClickListener(this))
        mList = root.findViewById<ListView>(R.id.list).apply {
            setup(R.layout.drawer_dialog_item)
            nAdapter?.enableSelect = false

            nAdapter!!.textColor = App.getColor(R.color.noselect1)
            nAdapter!!.selectColor = App.getColor(R.color.no)
            nAdapter?.msgColor = App.getColor(R.color.noselect1)

            nAdapter!!.f = d.c {
                adapter, view, position ->
                this@DiaWindow.f()
                // f() runs before ItemClickAction is handed to the activity.
                App.withActivity(ItemClickAction(position))
            }
            nAdapter!!.h = d.b {
                adapter, view, position ->
                when (view.id) {
                    R.id.close -> {
                        deleteItem(this@DiaWindow, position)
                    }
                }
            }
            overScrollMode = View.OVER_SCROLL_NEVER
        }


        val ist = k_2(object : k_2.d() {
            override fun g(): Boolean {
                return true
            }

            override fun h(): Boolean {
                return false
            }

            override fun e(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // 12 is 4 | 8, the two swipe values that m acts on.
                return k_2.d.i(0, 12)
            }

            // Moves are never applied, since k always returns false.
            override fun k(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun m(viewHolder: RecyclerView.ViewHolder, i: Int) {
                when (i) {
                    // swiped left or right
                    4, 8 -> deleteItem(this@DiaWindow, viewHolder.f())
                }
            }

            override fun l(viewHolder: RecyclerView.ViewHolder?, i: Int) {

            }
        })
        ist.i(mList)

        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {
            // apply the insets listener to the view and all of its parent views
            var parent: View? = view
            // The walk ends when parent is null or the cast to View fails; the catch covers a
            // failed cast.
            while (parent is View) {
                parent.setOnApplyWindowInsetsListener(InsetsIgnoreListener.LISTENER)
                parent = parent.parent as View?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The 50 ms wait runs off the UI thread, and the list is rebuilt on every resume.
        App.runThread {
            Thread.sleep(50);App.withActivity(RefreshWindowListAction(this))}

    }
}
