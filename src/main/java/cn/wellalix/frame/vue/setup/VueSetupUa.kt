/*
 * Lists the saved UAs with the name as title and the value as message; each row id carries the
 * record id narrowed to Int. Taps go to VueSetupUaItemClickListener and the add button goes to
 * VueSetupUaAddClickListener.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.page.base.VuePage
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import m.you.hou.R
import org.litepal.LitePal

/**
 * UA 管理（:setup/ua、dia:setup/ua）：保存的 UA，每行的 id 为 UaSql 的 id
 */
class VueSetupUa(ctx: Context) : VuePage(ctx, null) {
    init {
        name = App.getString(R.string.UA管理)
        val listView = ListView(ctx)
        listView.nAdapter.onItemClickListener = VueSetupUaItemClickListener(listView)
        getBtnAdd()?.setOnClickListener(VueSetupUaAddClickListener(listView))
        // Rows are read from the database only once, when the page is built.
        for (s in LitePal.findAll(UaSql::class.java)) {
            listView.addItem(ListItem(s.id.toInt(), s.name).apply { msg = s.value })
        }
        setView(listView)
    }
}
