/*
 * Builds a dialog that edits per-site browser settings stored as WebsiteSql rows through LitePal.
 * It runs in one of two modes, chosen from its arguments. When opened with a row id or a host, it
 * shows an editable list of one site's fields and writes most edits straight back to that row,
 * while the Cookie entry goes to the active WebView engine's cookie store. When opened with
 * neither, it lists every saved site, lets the user add, rename or delete rows, and opens a
 * per-site instance of itself for editing. The list positions that the click and switch handlers
 * test must match the order in which the per-site items are added.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.content.ContentValues
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.WebsiteSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.u.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import lib.common.util.ui.UiUtils
import m.you.hou.R
import lib.app.dialog.BaseDialog
import org.litepal.LitePal

/**
 * The mode is decided only inside onInit, from the arguments Bundle, so an instance made with the
 * plain constructor shows the site list.
 */
class WebSetupDialog : BaseDialog() {

    companion object {

        /**
         *
         *  根据wid显示
         */
        @JvmStatic
        fun createForId(id: Int): WebSetupDialog {
            // Stores the row id under "ID". The Bundle is attached before it is filled, which
            // works because arguments holds that same Bundle object. An id of 0 is read back as
            // "no id", so createForId(0) falls through to the site list.
            val fragment = WebSetupDialog()
            val args = Bundle()
            fragment.arguments = args
            args.putInt("ID",id)
            return fragment
        }

        /**
         *
         *  根据host显示
         */
        @JvmStatic
        fun createForHost(host:String): WebSetupDialog {
            val fragment = WebSetupDialog()
            val args = Bundle()
            fragment.arguments = args
            // Stores the host under "HOST". The per-site view finds the row by an exact match on
            // the host column, or starts an unsaved row with this host if none matches.
            args.putString("HOST",host)
            return fragment
        }
    }


    init {

        // Runs when the dialog sets itself up. The labelled lambda lets the per-site branch leave
        // early through return@setup when the requested id has no row, which leaves the dialog
        // with no list view or title.
        onInit = setup@{

            // 网址id
            val wid = arguments?.getInt("ID",0) ?: 0
            // 主机
            val host = arguments?.getString("HOST")

            // A nonzero id takes priority over the host: with ID 5 the row is loaded with
            // LitePal.find and any host argument is not used.
            if(wid != 0 || host != null ) {

                var h: String = host ?: ""


                val p = this
                // Hides the add button, which only the site-list mode uses.
                p.addButton().visibility = View.GONE

                // 数据库中的网页数据
                val sql:WebsiteSql = if(wid == 0){
                    (LitePal.where("host=?", h).findFirst(WebsiteSql::class.java) ?: WebsiteSql())
                        .apply {
                            // A row built here stays unsaved until the first field or switch edit
                            // calls save(). The Cookie edit does not call save(), so setting only
                            // a cookie creates no row.
                            this.host = h
                        }
                } else LitePal.find(WebsiteSql::class.java, wid.toLong())?: return@setup
                // 按 ID 打开时标题和 Cookie 用这一行的主机
                h = sql.host

                // 初始化网址连接设定项目列表

                // 实例化列表
                val recycler = EdListView(p.ctx)
                // 列表单击事件
                recycler.nAdapter.setOnItemClickListener { _, _, position ->

                        when (position) {
                            // Position 0 is the UA item. The new text replaces the list value and
                            // is saved to the row at once; the input dialog's second result is
                            // ignored.
                            0 -> {
                                DiaUtils.input(
                                        "ua",
                                        "ua",
                                        recycler.list[0].value
                                ) { td0, td1 ->
                                    recycler.setValue(0, td0)
                                    sql.ua = td0
                                    sql.save()
                                }
                            }

                            // Position 9 is the video URL pattern item, and it stores the typed
                            // text as is.
                            9 -> {
                                DiaUtils.input(
                                        App.getString(R.string.视频地址匹配),
                                        "匹配页面中的媒体资源正则表达式",
                                        recycler.list[position].value
                                ) { td0, td1 ->
                                    recycler.setValue(position, td0)
                                    sql.videoUrlReg = td0
                                    sql.save()
                                }
                            }

                            // Position 10 is the Cookie item. Its value is not stored in
                            // WebsiteSql but written to the cookie store for host h, so the next
                            // time the dialog opens it shows whatever that store then holds.
                            10 -> {
                                DiaUtils.input(
                                        "Cookie",
                                        "cookie",
                                        recycler.list[position].value
                                ) { td0, td1 ->

                                    if (AppInfo.webviewCore == 0) {
                                        // webviewCore 0 selects the Android WebView CookieManager,
                                        // and any other value uses the com.tencent.smtt.sdk one.
                                        // This matches the same choice made when the current
                                        // cookie is read for display.
                                        CookieManager.getInstance().setCookie(h, td0)
                                    } else {
                                        com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(h, td0)
                                    }

                                    recycler.setValue(position, td0)

                                }
                            }
                        }

                }
                // 项目值变更事件
                recycler.nAdapter.nOnSwitchCheckedChangeListener = { _, pos ->

                            // 读取当前开关值
                            var disableScript = sql.disableScript

                            var disableJavaScript = sql.disableJavascript

                            var noPicMode = sql.enableNoPicMode

                            var disableOpenThirdApp = sql.disableOpenThirdApp

                            var disabledAdBlock = sql.disableAdblock

                            var pcMode = sql.pcMode

                            var invisible = sql.invisible

                            var banTouch = sql.banTouch

                            // 开关项目
                            when (pos) {

                                // Each switch tap reads all eight flags from the row, flips only
                                // the one at pos, then writes all eight back and saves. The
                                // switch's new state is not read, so the stored value must already
                                // match what the switch showed. For example, a tap at position 6
                                // turns pcMode from false to true and leaves the other seven as
                                // they were read. Positions 0, 9 and 10 match no branch and just
                                // re-save the unchanged flags.
                                1 -> {
                                    disableScript = !disableScript
                                }
                                2 -> {
                                    disableJavaScript = !disableJavaScript
                                }
                                3 -> {
                                    noPicMode = !noPicMode
                                }
                                4 -> {
                                    disableOpenThirdApp = !disableOpenThirdApp
                                }
                                5 -> {
                                    disabledAdBlock = !disabledAdBlock
                                }
                                6 -> {
                                    pcMode = !pcMode
                                }
                                7 -> {
                                    invisible = !invisible
                                }
                                8 -> {
                                    banTouch = !banTouch
                                }
                            }

                            // 保存开关值
                            sql.disableScript = disableScript
                            sql.disableJavascript = disableJavaScript
                            sql.enableNoPicMode = noPicMode
                            sql.disableOpenThirdApp = disableOpenThirdApp
                            sql.disableAdblock = disabledAdBlock
                            sql.pcMode = pcMode
                            sql.invisible = invisible
                            sql.banTouch = banTouch
                            sql.save()
                }

                p.setView(recycler)

                p.setTitle(h)

                // Items are added in a fixed order that defines their positions, from 0 for UA
                // through 10 for Cookie, and both handlers above rely on these positions.
                // Inserting or reordering an item shifts every later position.
                App.runOnUi {

                    recycler.addItem(EdListItem(
                            0,
                            "UA",
                            sql.ua
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            App.getString(R.string.disable)+getString(R.string.script),
                            sql.disableScript.toString()
                    ))

                    // The shown state is on when either disableScript or disableJavascript is set.
                    // So with scripts disabled, this switch appears on even if disableJavascript
                    // itself is false.
                    recycler.addItem(EdListItem(
                            2,
                            App.getString(R.string.disable)+" JavaScript",
                            (sql.disableScript||sql.disableJavascript).toString()
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            App.getString(R.string.无图模式),
                            sql.enableNoPicMode.toString()
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            App.getString(R.string.disableOpenThirdApp),
                            sql.disableOpenThirdApp.toString()
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            App.getString(R.string.disableAdblock),
                            sql.disableAdblock.toString()
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            App.getString(R.string.电脑模式),
                            sql.pcMode.toString()
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            "隐身模式",
                            sql.invisible.toString()
                    ))

                    recycler.addItem(EdListItem(
                            2,
                            "禁用手势前进/后退",
                            sql.banTouch.toString()
                    ))

                    recycler.addItem(EdListItem(
                            0,
                            App.getString(R.string.视频地址匹配),
                            sql.videoUrlReg
                    ))

                    // Reads the current cookie for h from the same engine that the Cookie edit
                    // writes to, and shows an empty string when the store returns null.
                    recycler.addItem(EdListItem(
                            0,
                            "Cookie",
                            (if (AppInfo.webviewCore == 0) {
                                CookieManager.getInstance().getCookie(h) ?: ""
                            } else {
                                com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(h) ?: ""
                            })
                    ))
                }

            }else {
                // Site-list mode shows every saved row by its host and manages rows directly in
                // the database.
                val p = this

                val recycler = ListView(ctx)
                recycler.setup(R.layout.web_setup_item)
                // Each tap opens a small three-choice menu placed at the last touch-down x and the
                // tapped view's y, both taken at tap time.
                recycler.nAdapter.setOnItemClickListener click@{
                    _,v,pos->

                    val item = recycler.getItem(pos) ?: return@click

                    val t = recycler.nDownX
                    val y = UView.getY(v)

                    DiaUtils.redio_mini(
                            t,
                            y,
                            { index: Int ->
                                if(index == 0) {
                                    // Edit opens a per-site dialog for this row's id, and its
                                    // listener refreshes only this list row.
                                    val dia = createForId(item.id )
                                    dia.setListener {
                                        recycler.refreshItem(pos)
                                    }
                                    App.withActivity { dia.show(it.supportFragmentManager, null) }
                                }
                                else if(index == 1) {
                                    DiaUtils.input(
                                            App.getString(R.string.修改域名),
                                            "url",
                                            item.name
                                    ) { text, _ ->

                                        if(UiUtils.isEmpty(text)||!text.contains(".")) {
                                            // A new host must be non-empty and contain a dot:
                                            // "localhost" is rejected while "a.b" passes. On
                                            // rejection the alert is shown and nothing is changed.
                                            DiaUtils.alert(App.getString(R.string.网址无效))
                                            return@input
                                        }
                                        item.name = text
                                        recycler.refreshItem(pos)
                                        // Only the host column is updated, by id, so the row's
                                        // other settings stay with the renamed site. The list row
                                        // is updated before the database write.
                                        val values = ContentValues().apply {
                                            put("host", text)
                                        }
                                        LitePal.update(
                                                WebsiteSql::class.java,
                                                values,
                                                item.id.toLong()
                                        )
                                    }
                                }
                                else if(index == 2) {
                                    // Deletion waits for confirmation in DiaUtils.text. Then the
                                    // list row is removed by position and the database row by id.
                                    DiaUtils.text(App.getString(R.string.tipsDelete)) {
                                        recycler.removeItem(pos)

                                        LitePal.delete(
                                                WebsiteSql::class.java,
                                                item.id.toLong()
                                        )
                                    }
                                }


                            },
                            App.getString(R.string.edit),
                            App.getString(R.string.修改域名),
                            App.getString(R.string.delete))

                }
                // The add button is shown only in this mode.
                p.addButton() .visibility  = View.VISIBLE
                p.addButton() .setOnClickListener {
                    DiaUtils.input(
                            App.getString(R.string.添加设定),
                            App.getString(R.string.主机域名),
                            ""
                    ) { content: String, _ ->

                        if (UiUtils.isEmpty(content) || !content.contains(".")) {
                            DiaUtils.alert(App.getString(R.string.网址无效))
                            return@input
                        }

                        // The row is saved before the per-site dialog opens for two reasons: it
                        // gets an id for the list item, and createForHost's host lookup then finds
                        // this row instead of starting a fresh unsaved one.
                        val sql = WebsiteSql().apply {
                            this.host = content
                        }
                        sql.save()

                        // The id is narrowed from Long to Int for ListItem, as in the initial load
                        // below.
                        recycler.addItem(ListItem(
                                sql.id.toInt(), content
                        ))

                        val dia = createForHost(content)

                        // The empty listener means nothing in the list is refreshed when the
                        // per-site dialog reports back.
                        dia.setListener { }

                        App.withActivity { dia.show(it.supportFragmentManager, null) }

                    }
                }

                p.setTitle(App.getString(R.string.网址设定))

                p.setView(recycler)

                // 加载已保存的网址设定
                App.runInBackground {

                    // The database is read and the items are built in the background, then all are
                    // added in one pass on the UI thread. The list stays empty until the query
                    // finishes, and a null host is shown as an empty name.
                    val list = ArrayList<ListItem>()
                    LitePal.findAll(WebsiteSql::class.java).forEach {
                        list.add(ListItem(
                                it.id.toInt(),
                                it.host ?: ""
                        ))
                    }
                    App.runOnUi {
                        list.forEach { recycler.addItem(it) }
                    }
                }

            }

        }

    }


}
