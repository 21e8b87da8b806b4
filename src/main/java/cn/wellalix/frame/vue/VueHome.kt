package cn.wellalix.frame.vue

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.wellalix.config.App
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.Manager
import m.you.hou.R
import org.litepal.LitePal

/**
 * 主页（m:home）：列出主页项目，点击打开
 */
class VueHome(ctx: Context) : VuePage(ctx, null) {

    private val listView = ListView(ctx)
    private var items: List<HomeItemSql> = listOf()

    init {
        name = App.getString(R.string.nav_home)
        findViewById<View>(R.id.buttonBack)?.visibility = GONE
        listView.setOnItemClickListener { _, _, position, _ -> Manager.open(items[position].url) }
        setView(listView)
        reload()
    }

    override fun reload() {
        items = LitePal.findAll(HomeItemSql::class.java)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { it.name })
    }
}
