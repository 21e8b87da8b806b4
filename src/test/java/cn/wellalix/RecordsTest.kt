/*
 * Robolectric tests that drive a BrowserActivity through its address bar, search tips, website
 * settings, location-permission dialog and userscript link installer, then check the LitePal rows
 * and dialogs left behind. Each test gets a fresh activity from setUp, with remote suggestions
 * switched off so tips come only from saved rows. Private helpers type into the bar, wait for a
 * dialog that has buttons, or report a page load as finished by hand. The tests then read
 * HistorySql, SearchHistorySql, WebsiteSql and WeizhiRecoredSql rows to see what each action
 * stored or removed.
 */
package cn.wellalix

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.SearchHistorySql
import cn.wellalix.config.sql.WebsiteSql
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.dialog.Dia位置权限管理
import cn.wellalix.dialog.WebSetupDialog
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.widget.listview.ListView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordsTest {

    private lateinit var aty: BrowserActivity

    @Before
    fun setUp() {
        // 远程搜索建议要连外网：测试中关闭
        AppInfo.X.closeSearchTips = true
        // The flag is set before the activity starts, so no tip list in these tests depends on the
        // network.
        aty = start()
    }

    /** 等到有按钮的对话框显示（加载中对话框没有按钮） */
    private fun waitDialog() = waitFor {
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility == View.VISIBLE
    }

    /**
     * The `!!` makes a test fail at once when no WebSetupDialog is showing.
     */
    private fun webSetup() = shown<WebSetupDialog>(aty)!!

    private fun type(text: String) {
        // Focus comes before the text change, and idle() then lets posted work finish, so tags()
        // read straight afterwards reflects this text.
        aty.etUrl.requestFocus()
        aty.etUrl.setText(text)
        idle()
    }

    /**
     * These are the live tip entries; the tests read their name, url, id and bound view.
     */
    private fun tags() = aty.searchTips.tagListView.list

    /** 在地址栏打开网址，页面加载完成（完成时的地址带 #done），返回网页 */
    private fun visit(url: String): WebPage {
        // The two-argument type overload opens the url in a WebPage.
        val page = type(aty, url)
        val web = webView(page)
        shadowOf(web).webViewClient.onPageFinished(web, "$url#done")
        waitFor { page.PAGE_URL == "$url#done" }
        return page
    }

    @Test
    fun visitingAPageRecordsHistoryButNotInPrivacyMode() {
        visit("http://example.test/a")
        // single() also proves that one visit stores exactly one row.
        val row = LitePal.findAll(HistorySql::class.java).single()
        // Robolectric 的 WebView 以网址为标题
        assertEquals("http://example.test/a" to "http://example.test/a", row.name to row.url)
        // 2 is the same type value the other tests give to the history and bookmark rows they
        // create themselves.
        assertEquals(2, row.type)

        // 同一网址同一标题只刷新时间
        Thread.sleep(5)
        // The 5 ms pause before this second visit makes the refreshed time strictly greater than
        // row.time, so the check tells a refresh apart from an untouched row.
        visit("http://example.test/a")
        assertTrue(LitePal.findAll(HistorySql::class.java).single().time > row.time)

        // noRecordMode is global state; page b is opened without a row, so the count stays at 1.
        AppInfo.noRecordMode = true
        visit("http://example.test/b")
        assertEquals(1, LitePal.findAll(HistorySql::class.java).size)
    }

    @Test
    fun typingShowsSearchTipsFromSavedRecordsAndEnterStoresTheSearch() {
        // Before any typing, the tips frame is hidden.
        assertEquals(View.GONE, aty.findViewById<View>(R.id.searchTipsFrame).visibility)
        SearchHistorySql().apply { value = "kotlin tips"; time = 1 }.save()
        SearchHistorySql().apply { value = "java"; time = 2 }.save()
        HistorySql().apply { name = "Kotlin docs"; url = "http://docs.test/"; type = 2 }.save()
        Bookmark().apply { name = "Kotlin blog"; url = "http://blog.test/"; type = 2 }.save()

        // With default settings only search records are matched, so "java" is filtered out and the
        // matching history and bookmark rows are not shown yet.
        type("kot")
        assertEquals(View.VISIBLE, aty.findViewById<View>(R.id.searchTipsFrame).visibility)
        assertEquals(listOf("kotlin tips"), tags().map { it.name })

        // 历史与书签的匹配按设定显示
        AppInfo.X.search2History = true
        AppInfo.X.searchBookmarkRecord = true
        type("kotl")
        // Matching ignores case, and history hits come first, then bookmarks, then search records.
        assertEquals(listOf("Kotlin docs", "Kotlin blog", "kotlin tips"), tags().map { it.name })
        assertEquals("http://blog.test/", tags()[1].url)

        // 点提示：按搜索记录搜索，提示关闭
        tags()[2].view!!.performClick()
        idle()
        assertEquals(View.GONE, aty.findViewById<View>(R.id.searchTipsFrame).visibility)
        // A search-record tip searches its value, and the count of 1 shows that the click added no
        // duplicate row.
        assertEquals("kotlin tips", (aty.cur() as WebPage).PAGE_KEYWORD)
        assertEquals(1, LitePal.where("value=?", "kotlin tips").count(SearchHistorySql::class.java))

        // 回车：文字存为搜索记录；网址直接打开，不记
        type("hello world")
        // IME_ACTION_GO stands for pressing Enter in the bar.
        aty.etUrl.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals(1, LitePal.where("value=?", "hello world").count(SearchHistorySql::class.java))
        type("example.test")
        aty.etUrl.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("http://example.test", (aty.cur() as WebPage).PAGE_URL)
        // The three rows are "kotlin tips", "java" and "hello world"; the address added none.
        assertEquals(3, LitePal.findAll(SearchHistorySql::class.java).size)
    }

    @Test
    fun deleteOneTipAndClearAll() {
        SearchHistorySql().apply { value = "one"; time = 1 }.save()
        SearchHistorySql().apply { value = "two"; time = 2 }.save()
        type("")
        // 空输入：清空按钮在前，然后最近的记录
        assertEquals(listOf(-1, 1, 2), tags().map { it.id })

        // Id -1 is the clear-all entry; ids 1 and 2 are the database ids of "one" and "two". The
        // long-press asks first, and after confirm the row is gone and the list is rebuilt without
        // it.
        tags()[1].view!!.performLongClick()
        confirm()
        assertEquals(listOf("two"), LitePal.findAll(SearchHistorySql::class.java).map { it.value })
        assertEquals(listOf(-1, 2), tags().map { it.id })

        // 输入文字时删除一项，列表重新读取
        SearchHistorySql().apply { value = "three"; time = 3 }.save()
        // With text typed, "t" matches "two" and "three" and the list has no clear-all entry;
        // after the delete, only "two" is left.
        type("t")
        tags().first { it.name == "three" }.view!!.performLongClick()
        confirm()
        assertEquals(listOf("two"), tags().map { it.name })

        type("")
        // With empty input, entry 0 is clear-all; confirming it empties the table, and with no
        // records left no entry is shown at all.
        tags()[0].view!!.performClick()
        confirm()
        assertEquals(0, LitePal.findAll(SearchHistorySql::class.java).size)
        assertTrue(tags().isEmpty())
    }

    @Test
    fun tipsKeepTheirPaddingBelowTheLastRow() {
        SearchHistorySql().apply { value = "one"; time = 1 }.save()
        type("")
        val t = aty.searchTips.tagListView
        assertTrue(t.paddingTop > 0 && t.paddingBottom > 0)
        // Exact 1080 px width with unspecified height lets the view choose its own height; each
        // child's bottom must then sit at or above measuredHeight minus paddingBottom.
        t.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        t.layout(0, 0, t.measuredWidth, t.measuredHeight)
        // 最后一行整行在下边距之上，没有被截去
        assertTrue((0 until t.childCount).all { t.getChildAt(it).bottom <= t.measuredHeight - t.paddingBottom })
    }

    @Test
    fun deletingAHistoryTipDeletesTheHistoryRowNotTheSearchWithItsId() {
        SearchHistorySql().apply { value = "kotlin"; time = 1 }.save()
        HistorySql().apply { name = "Kotlin docs"; url = "http://docs.test/"; type = 2 }.save()
        AppInfo.X.search2History = true
        type("kot")
        // Each row is first in its own table, so both carry the same id; the assertions show that
        // the deletion went to HistorySql and left the search row alone.
        tags().first { it.name == "Kotlin docs" }.view!!.performLongClick()
        confirm()
        assertTrue(LitePal.findAll(HistorySql::class.java).isEmpty())
        assertEquals(listOf("kotlin"), LitePal.findAll(SearchHistorySql::class.java).map { it.value })
    }

    @Test
    fun websiteSettingsAddEditAndDeleteASite() {
        // This route opens the website list dialog, which stays open under later dialogs.
        Manager.open("dia:setup/web")
        idle()
        val listDialog = webSetup()
        listDialog.addButton().performClick()
        // A host without a dot is refused with an error message; confirm closes it and nothing is
        // saved.
        input("nodot")
        assertEquals(aty.getString(R.string.网址无效), message())
        confirm()
        assertEquals(0, LitePal.findAll(WebsiteSql::class.java).size)

        listDialog.addButton().performClick()
        // A valid host is saved, and the per-site editor opens over the list.
        input("example.test")
        val sql = LitePal.findAll(WebsiteSql::class.java).single()
        assertEquals("example.test", sql.host)

        // 添加后打开这一站点的设定
        val editor = webSetup()
        val rows = find<EdListView>(editor.requireView())!!
        row(rows, 0).performClick()
        // input fills the open edit dialog and hands back a value that must be "ua", which ties
        // row 0 to the UA field; the change is saved to the row at once.
        assertEquals("ua", input("TestUA/1.0"))
        // The switch in row 2 sets disableJavascript on the same saved row.
        row(rows, 2).findViewById<CompoundButton>(R.id.switch1).performClick()
        LitePal.find(WebsiteSql::class.java, sql.id).let {
            assertEquals("TestUA/1.0", it.ua)
            assertTrue(it.disableJavascript)
        }
        // 第 9 行改视频地址匹配，第 10 行改 Cookie
        row(rows, 9).performClick()
        input("\\.mp4")
        assertEquals("\\.mp4", LitePal.find(WebsiteSql::class.java, sql.id).videoUrlReg)
        // After the Cookie edit, row 10 shows the new value and videoUrlReg is read again, proving
        // the cookie save left the earlier field as it was.
        row(rows, 10).performClick()
        assertEquals("cookie", input("a=1"))
        assertEquals("a=1", rows.getItem(10).value)
        assertEquals("\\.mp4", LitePal.find(WebsiteSql::class.java, sql.id).videoUrlReg)
        // Dismissing and idling first means the next webSetup() finds the newly opened editor.
        editor.dismiss()
        idle()

        // 由菜单的 host 路由打开同一行
        Manager.open("dia:setup/web?host=example.test")
        idle()
        // The host query finds the saved row, since row 0 carries the UA set earlier.
        assertEquals("TestUA/1.0", find<EdListView>(webSetup().requireView())!!.getItem(0).value)
        webSetup().dismiss()
        idle()

        // The list dialog was never closed; it now lists the new site.
        val sites = find<ListView>(listDialog.requireView())!!
        assertEquals(listOf("example.test"), sites.list.map { it.name })
        // 由列表的编辑按 id 打开：标题与 Cookie 用这一行的主机
        row(sites, 0).performClick()
        // Menu entry 0 edits the site, and the title shows its host.
        choose(0)
        val byId = webSetup()
        assertEquals("example.test", byId.requireView().findViewById<TextView>(R.id.ttName).text.toString())
        byId.dismiss()
        idle()
        row(sites, 0).performClick()
        // Menu entry 2 deletes after confirm; idle() lets the list refresh before it is checked.
        choose(2)
        confirm()
        assertEquals(0, LitePal.findAll(WebsiteSql::class.java).size)
        idle()
        assertTrue(sites.list.isEmpty())
    }

    @Test
    fun locationDialogListsChangesAndDeletesADomain() {
        // Each record's third argument is later read back as `can`.
        WeizhiRecoredSql("Map", "https://map.test", true).save()
        WeizhiRecoredSql("Other", "https://other.test", false).save()
        val dia = Dia位置权限管理()
        dia.show(aty.supportFragmentManager, null)
        idle()
        val list = find<ListView>(dia.requireView())!!
        // The test waits for both rows instead of assuming they load within one idle().
        waitFor { list.list.size == 2 }
        assertEquals("https://map.test", list.list[0].name)
        assertEquals(aty.getString(R.string.位置_允许), list.list[0].msg)

        // A click flips `can` from true to false and updates the row's message.
        row(list, 0).performClick()
        idle()
        assertFalse(LitePal.where("domain=?", "https://map.test").findFirst(WeizhiRecoredSql::class.java).can)
        assertEquals(aty.getString(R.string.位置_拒绝), list.list[0].msg)

        // Long-press then confirm removes the domain from the table and from the list.
        row(list, 1).performLongClick()
        confirm()
        assertNull(LitePal.where("domain=?", "https://other.test").findFirst(WeizhiRecoredSql::class.java))
        assertEquals(listOf("https://map.test"), list.list.map { it.name })
    }

    @Test
    fun userscriptLinkInstallsFromTheServer() {
        // The @name value fixes the saved file name, TestScript.js.
        val code = "// ==UserScript==\n// @name TestScript\n// @match *://*.test/*\n// ==/UserScript==\n" +
            "document.body.style.background = 'yellow'; console.log('installed');\n"
        val server = MockWebServer()
        // The three installs below use these responses in order: original code, a "blue" variant,
        // then a 404.
        server.enqueue(MockResponse().setBody(code))
        server.enqueue(MockResponse().setBody(code.replace("yellow", "blue")))
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        val file = File(AppInfo.scriptPath + "TestScript.js")
        // finally shuts the server even when an assertion fails.
        try {
            ExtendUtils.installScriptCode(server.url("/test.user.js").toString())
            waitDialog()
            assertEquals(code, file.readText())
            assertEquals("TestScript", ScriptUtils.scripts.single().name)
            assertEquals(aty.getString(R.string.安装成功), message())
            confirm()

            // 同名脚本：问替换还是改名；替换后写入新代码
            ExtendUtils.installScriptCode(server.url("/test.user.js").toString())
            waitDialog()
            // The first confirm picks replacing the same-name script, and the second dialog
            // reports the result once the file holds the new code.
            confirm()
            waitFor { file.readText().contains("blue") }
            waitDialog()
            confirm()
            // Replacing keeps exactly one script in memory.
            assertEquals(1, ScriptUtils.scripts.size)

            // 取不到内容：提示超时
            ExtendUtils.installScriptCode(server.url("/missing.js").toString())
            waitDialog()
            // A 404 reply is reported with the load-timeout message.
            assertEquals(aty.getString(R.string.加载超时), message())
        } finally {
            server.shutdown()
        }
    }
}
