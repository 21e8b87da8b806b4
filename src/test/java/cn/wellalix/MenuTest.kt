/*
 * Tests the main menu and the window list against a running browser activity: each test opens
 * DiaMenu with the navMenu button, waits until its pager pages are filled, clicks or long-presses
 * entries found by their string-resource names and checks the effect on AppInfo flags, WebView
 * settings, LitePal records, started intents or the current page. The default menu spans two
 * pages, while menuOf replaces the entries through the menuList config so a test can build a
 * one-page menu and pass pages = 1. Every tap reopens the menu, so selected states are always read
 * from freshly built lists. Web pages are opened with type, and their JavaScript results are fed
 * back through the Robolectric WebView shadow.
 */
package cn.wellalix

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowInsets
import android.widget.CompoundButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.UaSql
import cn.wellalix.dialog.DiaDownload
import cn.wellalix.dialog.DiaMenu
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.dialog.DiaWindow
import cn.wellalix.dialog.WebSetupDialog
import cn.wellalix.frame.vue.VueText
import cn.wellalix.frame.vue.setup.VueSetupAdblock
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.utils.Configs
import cn.wellalix.utils.Manager
import cn.wellalix.widget.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import core.base.utils.pager.ViewPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    /** 按菜单按钮，等各页列表填好 */
    private fun openMenu(aty: BrowserActivity, pages: Int = 2): List<ListView> {
        aty.findViewById<View>(R.id.navMenu).performClick()
        idle()
        val menu = shown<DiaMenu>(aty)!!
        waitFor { menu.mIndicatorList.size == pages }
        val pager = menu.requireView().findViewById<ViewPager>(R.id.viewPager)
        return (pager.adapter as ViewPagerAdapter).items.map { it.view as ListView }
    }

    /** 菜单中名为 name 的项目的行 */
    private fun row(lists: List<ListView>, name: String): View {
        val l = lists.first { l -> l.list.any { it.name == name } }
        // The row must already be laid out; otherwise the view holder lookup returns null and the
        // !! fails.
        return l.findViewHolderForAdapterPosition(l.list.indexOfFirst { it.name == name })!!.itemView
    }

    private fun selected(lists: List<ListView>, name: String) = lists.flatMap { it.list }.first { it.name == name }.isSelected

    private fun tap(aty: BrowserActivity, name: String, pages: Int = 2) {
        row(openMenu(aty, pages), name).performClick()
        idle()
    }

    /**
     * The vararg array is serialized by Gson as a JSON array of names.
     */
    private fun menuOf(vararg names: String) = Configs.set("menuList", com.google.gson.Gson().toJson(names))

    @Test
    fun menuTogglesNoImageAndOpensThePageSource() {
        val aty = start()
        val page = type(aty, "http://example.com/a")
        tap(aty, str(R.string.无图模式))
        assertTrue(AppInfo.noImageMode)
        // The flag reaches the current page's WebView as blockNetworkImage.
        assertTrue(webView(page).settings.blockNetworkImage)
        assertTrue(selected(openMenu(aty), str(R.string.无图模式)))
        shown<DiaMenu>(aty)!!.dismiss()

        tap(aty, str(R.string.code))
        val vue = (aty.cur() as VuePageFt).vue as VueText
        assertEquals("m:code?sign=" + page.PAGE_SIGN, aty.cur()!!.PAGE_URL)
        // evaluateJavascript returns a JSON string literal, quotes included, which the code page
        // must unquote before showing it.
        shadowOf(webView(page)).lastEvaluatedJavascriptCallback.onReceiveValue("\"<html><body>hi</body></html>\"")
        idle()
        assertEquals("<html><body>hi</body></html>", vue.textView.text.toString())
    }

    @Test
    fun bookmarkAddedFromTheMenuIsMarkedThenDeleted() {
        val aty = start()
        type(aty, "http://example.com/a")
        tap(aty, str(R.string.添加书签))
        confirm()
        // A bookmark added from the menu is stored with type 2.
        assertEquals(2, LitePal.where("url=?", "http://example.com/a").findFirst(Bookmark::class.java)!!.type)

        val lists = openMenu(aty)
        // Once the page is bookmarked, the menu shows the selected 已添加 entry; clicking it opens a
        // second DiaMenu whose entry 1 deletes the bookmark after confirmation.
        assertTrue(selected(lists, str(R.string.已添加)))
        row(lists, str(R.string.已添加)).performClick()
        idle()
        assertNotNull(shown<DiaMenu>(aty))
        choose(1)
        confirm()
        assertEquals(0, LitePal.findAll(Bookmark::class.java).size)
    }

    @Test
    fun windowListSwitchesAndClosesWindows() {
        val aty = start()
        val first = type(aty, "http://example.com/a")
        val second = WebPage.newItem("http://example.com/b", "", 0)
        aty.frame!!.newWindow(second)
        idle()

        fun openList(size: Int): DiaWindow {
            aty.findViewById<View>(R.id.navWindow).performClick()
            idle()
            val dia = shown<DiaWindow>(aty)!!
            // Waits for both the data and the laid-out children, since the rows are clicked
            // through their view holders.
            waitFor { dia.mList.list.size == size && dia.mList.childCount == size }
            return dia
        }
        var dia = openList(2)
        assertEquals("http://example.com/b", dia.mList.list[1].msg)
        // The newest window is current and is marked selected in the list.
        assertTrue(dia.mList.list[1].isSelected)
        dia.mList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(null, shown<DiaWindow>(aty))
        assertEquals(first, aty.cur())
        assertEquals("http://example.com/a", aty.etUrl.text.toString())

        dia = openList(2)
        dia.mList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.close).performClick()
        idle()
        // Closing the other window keeps the list open and leaves the remaining window current.
        assertEquals(listOf(second), aty.frame!!.windows.map { it.getPage() })
        assertEquals(second, aty.cur())
        assertNotNull(shown<DiaWindow>(aty))
        waitFor { dia.mList.childCount == 1 }
        // 关掉最后一个窗口：列表关闭，主页在新窗口打开
        dia.mList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.close).performClick()
        idle()
        assertEquals(null, shown<DiaWindow>(aty))
        assertEquals("m:home", aty.cur()!!.PAGE_URL)
    }

    @Test
    fun menuPagesHoldFifteenAndTheIndicatorFollows() {
        val aty = start()
        val lists = openMenu(aty)
        // With the default entries the first page holds 15 and the second the remaining 9.
        assertEquals(listOf(15, 9), lists.map { it.list.size })
        val menu = shown<DiaMenu>(aty)!!
        fun colors() = menu.mIndicatorList.map { (it.background as ColorDrawable).color }
        // The indicator for the current page uses the select color and the others the msg color.
        assertEquals(listOf(aty.getColor(R.color.select), aty.getColor(R.color.msg)), colors())
        menu.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        assertEquals(listOf(aty.getColor(R.color.msg), aty.getColor(R.color.select)), colors())
        menu.dismiss()

        // 15 个正好一页，没有空页
        menuOf(*Array(15) { str(R.string.refresh) })
        assertEquals(listOf(15), openMenu(aty, 1).map { it.list.size })
    }

    @Test
    fun nightModeMovesBetweenOneAndTwo() {
        val aty = start()
        menuOf(str(R.string.夜间模式))
        // Each tap switches nightMode and the activity's local night mode with it: 1 gives
        // MODE_NIGHT_YES, 2 gives MODE_NIGHT_NO.
        for (expected in listOf(1, 2, 1)) {
            row(openMenu(aty, 1), str(R.string.夜间模式)).performClick()
            idle()
            assertEquals(expected, AppInfo.nightMode)
            assertEquals(if (expected == 1) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO,
                App.aty.delegate.localNightMode)
        }
        assertTrue(selected(openMenu(aty, 1), str(R.string.夜间模式)))
    }

    @Test
    fun downloadOpensTheChosenDownloader() {
        val aty = start()
        tap(aty, str(R.string.download))
        shown<DiaDownload>(aty)!!.dismiss()

        // downloaderType 1 hands the download to an external app by package name instead of
        // opening the dialog.
        Configs.set("downloaderType", 1)
        tap(aty, str(R.string.download))
        assertEquals("idm.internet.download.manager.plus", shadowOf(aty).nextStartedActivity.component!!.packageName)

        // 外部下载器没装：IDM 只提示，ADM 提示后打开内置下载
        shadowOf(aty.application).checkActivities(true)
        tap(aty, str(R.string.download))
        assertTrue(message().contains("IDM"))
        assertEquals(null, shown<DiaDownload>(aty))
        Configs.set("downloaderType", 2)
        tap(aty, str(R.string.download))
        assertTrue(message().contains("ADM"))
        assertNotNull(shown<DiaDownload>(aty))
    }

    @Test
    fun longPressOpensTheEntrySettings() {
        val aty = start()
        row(openMenu(aty), str(R.string.拦截广告)).performLongClick()
        idle()
        assertEquals(":setup/ad", aty.cur()!!.PAGE_URL)
        assertEquals(null, shown<DiaMenu>(aty))

        row(openMenu(aty), str(R.string.refresh)).performLongClick()
        idle()
        // Long-pressing refresh leaves the current page at :setup/ad, and the menu is still
        // closed.
        assertEquals(":setup/ad", aty.cur()!!.PAGE_URL)
        assertEquals(null, shown<DiaMenu>(aty))

        // 功能界面窗口化：界面在对话框中，界面的返回关闭对话框
        AppInfo.isDialogMode = true
        row(openMenu(aty), str(R.string.拦截广告)).performLongClick()
        idle()
        val dia = shown<DiaVueFragment>(aty)!!
        assertTrue(dia.pageView is VueSetupAdblock)
        dia.pageView!!.findViewById<View>(R.id.buttonBack).performClick()
        idle()
        assertEquals(null, shown<DiaVueFragment>(aty))
        tap(aty, str(R.string.history))
        // Other pages in dialog mode pass their own URL to the fragment through its arguments.
        assertEquals("dia:history", shown<DiaVueFragment>(aty)!!.arguments!!.getString("url"))
    }

    @Test
    fun pagesTheMenuNames() {
        val aty = start()
        Manager.open("m:about")
        idle()
        assertEquals("Browser 1.0", ((aty.cur() as VuePageFt).vue as VueText).textView.text.toString())

        val page = type(aty, "http://example.com/a")
        page.mWeb!!.webData.resList.add(WebResItem("http://example.com/x.js"))
        // The log page lists the page's resource URLs, one per line.
        tap(aty, str(R.string.loadLogcat))
        assertEquals("http://example.com/x.js", ((aty.cur() as VuePageFt).vue as VueText).textView.text.toString())
        aty.onBackPressed()

        tap(aty, str(R.string.readMode))
        val reader = aty.cur() as ReaderPage
        shadowOf(webView(page)).lastEvaluatedJavascriptCallback.onReceiveValue(
            com.google.gson.Gson().toJson("<html><head><title>T</title><script>x()</script></head><body><p>one</p><div>menu</div><p>two</p></body></html>"))
        idle()
        // Reader mode keeps the title and paragraph text separated by blank lines and drops the
        // script and div content.
        assertEquals("T\n\none\n\ntwo", ((reader.view as android.view.ViewGroup).getChildAt(0) as TextView).text.toString())
        aty.onBackPressed()

        tap(aty, str(R.string.websiteSetup))
        assertEquals("example.com", shown<WebSetupDialog>(aty)!!.arguments!!.getString("HOST"))
        shown<WebSetupDialog>(aty)!!.dismiss()

        tap(aty, str(R.string.fanyi))
        // Translation runs JavaScript on the current page that sets the googtrans value for
        // auto-detected source to zh-CN.
        assertTrue(shadowOf(webView(page)).lastEvaluatedJavascript.contains("googtrans=/auto/zh-CN"))

        tap(aty, str(R.string.share))
        // Sharing starts a chooser whose wrapped intent carries the page URL.
        val share = shadowOf(aty).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://example.com/a", share.getStringExtra(Intent.EXTRA_TEXT))

        menuOf(str(R.string.dlna), str(R.string.qm))
        tap(aty, str(R.string.dlna), 1)
        assertEquals(str(R.string.dlnaNoDevice), ShadowToast.getTextOfLatestToast())
        row(openMenu(aty, 1), str(R.string.qm)).performClick()
        idle()
        // The qm entry opens the bookmark page for -5.
        assertEquals(":bookmark/-5", aty.cur()!!.PAGE_URL)
    }

    @Test
    fun uaIsChosenForTheCurrentWebPage() {
        val aty = start()
        Manager.open("dia:ua")
        idle()
        assertEquals(str(R.string.pageNotSupported), ShadowToast.getTextOfLatestToast())

        val page = type(aty, "http://example.com/a")
        UaSql("Test", "TestAgent/1").save()
        Manager.open("dia:ua")
        idle()
        // The newly saved UA is the last entry in the dialog's list.
        choose(dialog().listView.adapter.count - 1)
        assertEquals("TestAgent/1", page.getUa())
    }

    @Test
    fun translateOnAPageThatIsNoWebPageAsksForText() {
        val aty = start()
        tap(aty, str(R.string.fanyi))
        input("hello")
        // Without a web page, translation asks for text and opens a page whose URL ends with the
        // text as a parameter.
        assertTrue((aty.cur() as WebPage).PAGE_URL.endsWith("&text=hello"))
    }

    @Test
    fun fullScreenAndExit() {
        val aty = start()
        tap(aty, str(R.string.fullscreen))
        assertTrue(AppInfo.enableFullMode)
        // Full screen hides the status bars, so their bit is clear in requestedVisibleTypes.
        assertEquals(0, aty.window.decorView.windowInsetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars())
        tap(aty, str(R.string.exit))
        assertTrue(aty.isFinishing)
    }

    @Test
    fun websiteSettingSavedOnASubdomainReachesItsPages() {
        val aty = start()
        type(aty, "http://news.example.com/a")
        // 菜单按主域名 example.com 保存：关闭 JavaScript
        tap(aty, str(R.string.websiteSetup))
        val rows = find<EdListView>(shown<WebSetupDialog>(aty)!!.requireView())!!
        // Row 2 of the website settings holds the JavaScript switch; one click turns it off.
        row(rows, 2).findViewById<CompoundButton>(R.id.switch1).performClick()
        shown<WebSetupDialog>(aty)!!.dismiss()
        idle()
        // A new page on the same subdomain picks up the setting saved for the main domain.
        assertFalse(webView(type(aty, "http://news.example.com/b")).settings.javaScriptEnabled)
    }
}
