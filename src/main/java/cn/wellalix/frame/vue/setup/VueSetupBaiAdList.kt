package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import core.app.data.rule.WhiteListRules
import core.app.vue.base.VueListPage
import core.base.utils.AssetUtils
import m.you.hou.R
import o.e.a.c.a.d
import o.e.a.c.a.g

/**
 * 域名白名单列表
 */
class VueSetupBaiAdList(ctx: Context) :
        VueListPage(ctx, null) {

    var listRule: IListView? = null

    init {
        // This page has no add action. Entries come only from the bundled asset.
        btnAdd?.visibility = View.GONE

        listRule = IListView(ctx)
        listRule?.initLayout(R.layout.item_tt)
        listRule?.nAdapter?.f = ItemClickListener
        // The opposite of the selection state is written, so a selected item is stored as false.
        listRule!!.nAdapter!!.selectListener = {
            isSelete,position ->
            val item = listRule?.getItem(position)
            if (item != null) {
                WhiteListRules.update(item.id,!isSelete)
            }
        }
        name = "域名白名单"
        view = listRule!!
        App.thread {
            // If the asset cannot be read, the list stays empty.
            val str = AssetUtils.readText(context,"text/website") ?: return@thread
            // Every line becomes an item, including blank ones.
            for (line in str.split("\n")) {
                val item = IListItem(line)
                listRule?.addItem(item)
            }
        }
    }

    /**
     * Items do nothing when tapped. Only the selection toggle has an effect.
     */
    object ItemClickListener : d.c {
        override fun a(adapter: d<Any, g>, view: View, position: Int) {

        }
    }

}
