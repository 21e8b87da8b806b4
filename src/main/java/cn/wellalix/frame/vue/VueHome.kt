/*
 * Builds the home page as a logo above a ListView of saved home items, on an optional background.
 * reload re-reads the image settings and the items. The click handler indexes into items, which
 * reload replaces together with the adapter, so positions stay aligned.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import cn.nr19.u.Fun
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.Manager
import m.you.hou.R
import org.litepal.LitePal

/**
 * 主页（m:home）：背景图片（AppInfo.homeBackImage）上显示主页Logo（AppInfo.homeLogo）和主页项目，点击打开
 */
class VueHome(ctx: Context) : VuePage(ctx, null) {

    private val listView = ListView(ctx)
    private val logo = ImageView(ctx)
    private val content = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The logo has a fixed 80dp height; the list below it takes all the remaining height
        // through its zero height and weight 1.
        addView(logo, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Fun.dp2px(ctx, 80)))
        addView(listView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }
    private var items: List<HomeItemSql> = listOf()

    init {
        name = App.getString(R.string.nav_home)
        // The home page hides its back button.
        findViewById<View>(R.id.buttonBack)?.visibility = GONE
        listView.setOnItemClickListener { _, _, position, _ -> Manager.open(items[position].url) }
        setView(content)
        reload()
    }

    override fun reload() {
        // 背景图片为 file:// 路径，空为无
        content.background = Drawable.createFromPath(AppInfo.homeBackImage.removePrefix("file://"))
        // Logo：图片路径；默认值（设置项的名称）为应用图标；空则不显示
        logo.visibility = if (AppInfo.homeLogo.isEmpty()) GONE else VISIBLE
        // When the path cannot be decoded, the drawable is null, so the logo stays visible but
        // shows nothing.
        if (AppInfo.homeLogo == App.getString(R.string.homeLogo)) logo.setImageResource(R.drawable.ic_browser)
        else logo.setImageDrawable(Drawable.createFromPath(AppInfo.homeLogo))
        // items and the adapter are rebuilt from the same query, so a clicked position indexes the
        // same row that is shown.
        items = LitePal.findAll(HomeItemSql::class.java)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { it.name })
    }
}
