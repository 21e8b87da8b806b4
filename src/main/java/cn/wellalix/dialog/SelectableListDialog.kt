package cn.wellalix.dialog

import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListView
import lib.base.fragment.BaseDia
import m.you.hou.R

 class Dia位置权限管理 : BaseDia() {
    init {
        // The list view is built only when loadView is invoked.
        loadView = {

            ListView(ctx).apply {
                val listView = this
                setup(R.layout.bookmark_list_item, 1)
                nAdapter?.f =  SelectItemAction(listView as ListView)
                nAdapter?.onItemLongClick = LongPressAction(listView as ListView)
                // Items are loaded asynchronously, so the list starts empty.
                App.runAsync(LoadItemsAction(listView as ListView))
                this@Dia位置权限管理.setTitle(App.getString(R.string.sure))
                this@Dia位置权限管理.setContent(listView)
            }


        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
