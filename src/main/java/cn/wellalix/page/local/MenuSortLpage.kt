/*
 * Shows the menu entries as a draggable list and saves their order after each drag. The list view
 * is found through findCachedView and filled from the names MenuUtils.getConfig returns. Every
 * drag writes the current item names to a string setting.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import cn.wellalix.utils.MenuUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import lib.common.util.ui.UiUtils
import m.you.hou.R
import com.google.gson.Gson
import cn.wellalix.page.base.VuePage

/**
 * 菜单排序
 */
class MenuSortLpage(context: Context):VuePage(context,null) {

    var viewCache : HashMap<Int,View>? = null

    init {
        //初始化
        setView(inflate(context,R.layout.lpage_menusort,null))
        val listView = findCachedView(cn.wellalix.R.id.listView) as ListView
        listView.setup(R.layout.dialog_menu_item_sort,5)
        //拖动列表项后
        listView.enableDrag {
            val sortName = arrayListOf<String>()
            (findCachedView(cn.wellalix.R.id.listView) as ListView).list.let {
                it.forEach {
                    sortName.add(it.name)
                }
            }

            UiUtils.putString("menuList",Gson().toJson(sortName))
        }

        //添加列表项
        MenuUtils.getItemData().let { imgs->
            MenuUtils.getConfig().forEach { value ->
                listView.addItem(ListItem(value).apply {
                    imgId = MenuUtils.getItemImgid(imgs,value)
                })
            }
        }


    }

    /**
     * The first lookup of an id is kept in viewCache; a null result is not kept, so it is looked
     * up again next time.
     */
    fun findCachedView(id: Int):View?{
        if(viewCache==null){
            viewCache = hashMapOf()
        }
        if(viewCache!![id] == null){
            viewCache!![id] = findViewById(id)
        }

        return viewCache!![id]
    }
}
