package cn.wellalix.page.local

import android.content.Context
import android.view.View
import cn.wellalix.menu.MenuDataSource
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import common.app.ui.utils.UiUtils
import m.you.hou.R
import o.h.c.i_2

/**
 * 菜单排序
 */
class MenuSortLpage(context: Context):LocalPage(context,null) {

    var viewCache : HashMap<Int,View>? = null

    init {
        //初始化
        inflate(context,R.layout.lpage_menusort,this)
        val listView = findCachedView(cn.wellalix.R.id.listView) as ListView
        listView.setupList(R.layout.dialog_menu_item_sort,5)
        //拖动列表项后
        listView.setOnMoveListener {
            // After a drag, the names are saved in their new list order under the menuList key.
            val sortName = arrayListOf<String>()
            (findCachedView(cn.wellalix.R.id.listView) as ListView).list.let {
                it.forEach {
                    sortName.add(it.name)
                }
            }

            UiUtils.setConfig("menuList",i_2().g(sortName))
        }

        //添加列表项
        MenuDataSource.getMenuItems().let { imgs->
            MenuDataSource.getMenuNames().forEach { value ->
                listView.addItem(ListItem(value).apply {
                    imgId = MenuDataSource.getImgId(imgs,value)
                })
            }
        }


    }

    /**
     * Caches findViewById results by id; a null result is not stored, so that id is looked up
     * again next time.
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
