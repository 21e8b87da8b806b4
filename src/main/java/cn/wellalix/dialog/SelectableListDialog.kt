/*
 * Dialog whose onInit builds a list view, binds click and long-press handlers to that list and
 * starts LoadItemsAction on a background thread to fill it. It then sets a title string and uses
 * the list as the dialog's content view.
 */
package cn.wellalix.dialog

import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListView
import lib.app.dialog.BaseDialog
import m.you.hou.R

 class Dia位置权限管理 : BaseDialog() {
    init {
        // The list view is built only when onInit is invoked.
        onInit = {

            ListView(ctx).apply {
                val listView = this
                setup(R.layout.bookmark_list_item, 1)
                nAdapter.setOnItemClickListener(SelectItemAction(listView))
                nAdapter.setOnItemLongClickListener(LongPressAction(listView))
                App.runInBackground(LoadItemsAction(listView))
                this@Dia位置权限管理.setTitle(App.getString(R.string.sure))
                this@Dia位置权限管理.setView(listView)
            }


        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
