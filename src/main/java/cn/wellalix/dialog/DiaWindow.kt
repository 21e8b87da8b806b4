/*
 * Dialog fragment listing the frame's windows, where tapping a row dismisses the dialog and passes
 * its position to ItemClickAction through App.withActivity. A row's close button or a left or
 * right swipe goes through deleteItem, which drops the row locally before forwarding
 * DeleteItemAction. On each resume it calls toBottom, then waits 50 ms on a background thread and
 * sends RefreshWindowListAction to rebuild the rows.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListView
import m.you.hou.R

class DiaWindow : DialogFragment() {

    /**
     * Assigned in onCreateView. deleteItem and RefreshWindowListAction both read it, and because
     * it is lateinit, calling either before the view exists throws.
     */
    lateinit var mList: ListView

    companion object {
        @JvmField
        val NO_INDEX: Int = 0

        /**
         * The row is removed before DeleteItemAction runs, so pos is the row's index in the list
         * as it was before the removal.
         */
        @JvmStatic
        fun deleteItem(window: DiaWindow, pos: Int): Unit {
            window.mList.list.removeAt(pos)
            window.mList.refresh()
            // Removing the last item calls dismiss() on the window.
            if (window.mList.list.size == 0) {
                window.dismiss()
            }
            App.withActivity(DeleteItemAction(window, pos))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dia_window, null)

        root.findViewById<View>(2131230852).setOnClickListener(CloseClickListener(this))
        mList = root.findViewById<ListView>(R.id.list).apply {
            setup(R.layout.drawer_dialog_item)

            nAdapter.name_notselect_color = App.getColor(R.color.noselect1)
            nAdapter.name_selected_color = App.getColor(R.color.no)
            nAdapter.msgColor = App.getColor(R.color.noselect1)

            nAdapter.setOnItemClickListener {
                adapter, view, position ->
                this@DiaWindow.dismiss()
                // dismiss() runs before ItemClickAction is handed to the activity.
                App.withActivity(ItemClickAction(position))
            }
            // R.id.close is the id registered here, and it is the only one the child-click
            // listener below acts on.
            nAdapter.nChildButton = intArrayOf(R.id.close)
            nAdapter.setOnItemChildClickListener {
                adapter, view, position ->
                when (view.id) {
                    R.id.close -> {
                        deleteItem(this@DiaWindow, position)
                    }
                }
            }
            overScrollMode = View.OVER_SCROLL_NEVER
        }


        // Drag is off and moves are refused, so this helper only deletes rows, through a left or
        // right swipe.
        val ist = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // LEFT and RIGHT, the two swipe directions that onSwiped acts on.
                return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }

            // Moves are never applied, since onMove always returns false.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                when (i) {
                    // swiped left or right
                    ItemTouchHelper.LEFT, ItemTouchHelper.RIGHT -> deleteItem(this@DiaWindow, viewHolder.adapterPosition)
                }
            }

            // Left empty and does not call super, so the callback's default handling on a
            // selection change is skipped.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, i: Int) {

            }
        })
        ist.attachToRecyclerView(mList)

        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The walk ends at a null parent, or when a parent that is not a View makes the cast
        // throw, which the catch absorbs.
        try {
            // apply the insets listener to the view and all of its parent views
            var parent: View? = view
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
        toBottom()
        App.runInBackground {
            Thread.sleep(50);App.withActivity(RefreshWindowListAction(this))}

    }
}
