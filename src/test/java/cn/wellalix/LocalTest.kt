/*
 * Tests the local tool pages against a running browser activity: menu sorting and navigation
 * button setup reached from the UI settings list, the image manager that lists, selects and
 * downloads a web page's images, the search engine URL callback, and the navigation page loader.
 * Pages opened through Manager.open or VuePageFt.open become aty.cur(), and a VuePageFt's vue is
 * the view under test. Network content comes from a per-test MockWebServer, and results are read
 * back from views, Configs and LitePal records. Work that finishes on other threads is awaited
 * with waitFor; UI changes are settled with idle after each click.
 */
package cn.wellalix

import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.EngineUrlCallback
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.dialog.DiaMenu
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.page.local.DhLPage
import cn.wellalix.page.local.ImageManagerLpage
import cn.wellalix.page.local.MenuSortLpage
import cn.wellalix.page.local.NavBtnSetupView
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.utils.Configs
import cn.wellalix.utils.Manager
import cn.wellalix.utils.MenuUtils
import cn.wellalix.widget.listview.ListView
import com.chad.library.adapter.base.BaseViewHolder
import core.base.utils.pager.ViewPagerAdapter
import lib.base.utils.net.NetUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalTest {

    private lateinit var aty: BrowserActivity
    private val server = MockWebServer()

    @Before
    fun setUp() {
        aty = start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun click(v: View) {
        v.performClick()
        // Idling after the click lets the page or dialog opened by the click appear before the
        // caller inspects it.
        idle()
    }

    /** 界面设置中点名为 name 的一行，返回打开的界面 */
    private fun fromUiSettings(name: String): View {
        Manager.open(":setup/ui")
        idle()
        val list = find<EdListView>((aty.cur() as VuePageFt).vue!!)!!
        click(row(list, list.list.indexOfFirst { it.name == name }))
        // Read after the click, so cur() is the page the row opened, not the settings list.
        return (aty.cur() as VuePageFt).vue!!
    }

    @Test
    fun menuOrderSortedInItsPageIsTheMenusOrder() {
        val vue = fromUiSettings(str(R.string.set2ui2menu2sort)) as MenuSortLpage
        assertEquals("m:menusort", aty.cur()!!.PAGE_URL)
        val list = find<ListView>(vue)!!
        val names = MenuUtils.getConfig().toList()
        assertEquals(names, list.list.map { it.name })
        // 拖动第三项放到最前（ItemTouchHelper 的 onMove 与放下）
        list.list.add(0, list.list.removeAt(2))
        list.dragListener!!.invoke()
        val order = listOf(names[2], names[0], names[1]) + names.drop(3)
        assertEquals(order, MenuUtils.getConfig().toList())

        click(aty.findViewById(R.id.navMenu))
        val menu = shown<DiaMenu>(aty)!!
        // The menu fills its two pages asynchronously; the flattened pages must follow the saved
        // order.
        waitFor { menu.mIndicatorList.size == 2 }
        val pages = (menu.requireView().findViewById<ViewPager>(R.id.viewPager).adapter as ViewPagerAdapter).items
        assertEquals(order, pages.flatMap { (it.view as ListView).list.map { i -> i.name } })
    }

    @Test
    fun navigationButtonSettingIsStoredAndDrivesTheBar() {
        val vue = fromUiSettings(str(R.string.set2ui2nav2configs)) as NavBtnSetupView
        assertEquals("m:naver", aty.cur()!!.PAGE_URL)
        assertEquals(str(R.string.nav_menu), vue.f4.text.toString())
        // 第五个位置换成刷新，第一个位置换成菜单
        click(vue.f4)
        click(vue.btU1)
        click(vue.f0)
        click(vue.btV5)
        // The stored setting is a comma-separated order of button ids, and it drives both the
        // setup view and the real bar at once.
        assertEquals("4,1,2,3,5", Configs.get("navButtons", ""))
        assertEquals(str(R.string.refresh), vue.f4.text.toString())
        assertEquals(str(R.string.refresh), aty.findViewById<TextView>(R.id.navMenu).text.toString())
        click(aty.findViewById(R.id.navBack))
        assertNotNull(shown<DiaMenu>(aty))

        aty.finish()
        // A new activity reads the saved order, so the label survives a restart.
        aty = start()
        assertEquals(str(R.string.nav_menu), aty.findViewById<TextView>(R.id.navBack).text.toString())
    }

    @Test
    fun pageImagesAreListedSelectedAndTheSelectedSaved() {
        server.dispatcher = object : Dispatcher() {
            // Every body echoes its request path, so a saved file's text shows which URL it came
            // from.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("image " + request.path)
        }
        Manager.open(server.url("/page.html").toString())
        idle()
        val page = aty.cur() as WebPage
        listOf("/a.png", "/b.jpg?x=1", "/c.js", "/d.gif").forEach { page.mWeb!!.webData.resList.add(WebResItem(server.url(it).toString())) }

        val vue = ImageManagerLpage(aty, null, 0)
        VuePageFt.open(vue)
        idle()
        vue.loadImages(page.PAGE_SIGN)
        // Only image extensions are listed (c.js is dropped), names lose their query, while img
        // keeps the full URL.
        assertEquals(listOf("a.png", "b.jpg", "d.gif"), vue.list.map { it.name })
        assertEquals(server.url("/b.jpg?x=1").toString(), vue.list[1].img)

        // 点一行、勾一行：已选数随之更新
        click(row(vue.recycler, 0))
        assertEquals("全选 （1 / 3）", vue.selectAll.text.toString())
        click(row(vue.recycler, 2).findViewById<CheckBox>(R.id.ttName))
        assertEquals("全选 （2 / 3）", vue.selectAll.text.toString())
        // 全选后取消一项：其余仍选中
        click(vue.selectAll)
        assertEquals(listOf(true, true, true), vue.list.map { it.isSelected })
        click(row(vue.recycler, 0).findViewById<CheckBox>(R.id.ttName))
        assertEquals(listOf(false, true, true), vue.list.map { it.isSelected })
        assertFalse(vue.selectAll.isChecked)
        assertEquals("全选 （2 / 3）", vue.selectAll.text.toString())
        // 滚动时一行改绑到选择状态不同的一项：选择与已选数不变
        vue.adapter!!.bindViewHolder(vue.recycler.findViewHolderForAdapterPosition(1) as BaseViewHolder, 0)
        assertEquals(listOf(false, true, true), vue.list.map { it.isSelected })
        assertEquals("全选 （2 / 3）", vue.selectAll.text.toString())
        vue.adapter!!.notifyDataSetChanged()

        // 切换为三栏，选择保持
        click(vue.findViewById(R.id.btnMode))
        assertEquals(3, (vue.recycler.layoutManager as GridLayoutManager).spanCount)
        assertTrue(row(vue.recycler, 1).findViewById<CheckBox>(R.id.ttName).isChecked)

        // 下载选中的两张
        click(vue.findViewById(R.id.btnDownload))
        // The two downloads run in the background, so the test waits until both records reach
        // state 8.
        waitFor { LitePal.findAll(DownloadSql::class.java).count { it.state == 8 } == 2 }
        assertEquals(listOf("b.jpg", "d.gif"), LitePal.findAll(DownloadSql::class.java).map { it.name }.sorted())
        assertEquals("image /b.jpg?x=1", File(AppInfo.downloadPath + "b.jpg").readText())
        assertEquals("image /d.gif", File(AppInfo.downloadPath + "d.gif").readText())

        // 不是网页的页面读不出图片：列表清空并提示
        vue.loadImages(aty.cur()!!.PAGE_SIGN)
        idle()
        assertEquals(0, vue.recycler.childCount)
        assertEquals(str(R.string.tips_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLateImageSizeIsNotWrittenIntoARowNowShowingAnotherImage() {
        // Square PNGs: a.png is 4 px and the others 16 px, so the two images report different
        // sizes.
        fun png(size: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val slow = CountDownLatch(1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // a.png's response blocks on the latch for up to 10 s, letting the test reload the
                // list while that read is still pending.
                if (request.path == "/a.png") slow.await(10, TimeUnit.SECONDS)
                return MockResponse().setBody(Buffer().write(png(if (request.path == "/a.png") 4 else 16)))
            }
        }
        Manager.open(server.url("/page.html").toString())
        idle()
        val page = aty.cur() as WebPage
        val res = page.mWeb!!.webData.resList
        val vue = ImageManagerLpage(aty, null, 0)
        VuePageFt.open(vue)
        idle()
        // c.png 先读过一次：再列出时从内存取得，不必等 a.png（图片线程可能只有一个）
        fun list(name: String) {
            res.clear()
            res.add(WebResItem(server.url(name).toString()))
            vue.loadImages(page.PAGE_SIGN)
            // Fetching the row binds item 0 and so starts loading its image.
            row(vue.recycler, 0)
        }
        list("/c.png")
        waitFor { !vue.list[0].msg.isNullOrEmpty() }
        list("/a.png")
        val a = vue.list[0]
        // a.png 还在读时重新列出（图片换成 c.png）：a.png 读完只记下自己的大小，不写进现在显示 c.png 的行
        list("/c.png")
        waitFor { !vue.list[0].msg.isNullOrEmpty() }
        slow.countDown()
        waitFor { !a.msg.isNullOrEmpty() }
        idle()
        // The row must still show the size of the current item, not the one a.png reported late.
        assertEquals(vue.list[0].msg, row(vue.recycler, 0).findViewById<TextView>(R.id.ttContent).text.toString())
    }

    @Test
    fun engineUrlIsTakenOnlyFromATemplateWithPercentS() {
        // A known template to compare against: responses that do not qualify must leave it
        // unchanged.
        AppInfo.engineUrl = "https://old.example/?q=%s"
        fun fetch(response: MockResponse) {
            server.enqueue(response)
            var done = false
            NetUtils.get(server.url("/engine").toString()) { code, content ->
                EngineUrlCallback(code, content)
                done = true
            }
            // done is set inside the callback, after EngineUrlCallback has run, so each fetch is
            // fully handled before the next one.
            waitFor { done }
        }
        // Three responses that do not qualify in turn: no %s, an error code despite a valid body,
        // and an empty body.
        fetch(MockResponse().setBody("https://new.example/?q="))
        fetch(MockResponse().setResponseCode(404).setBody("https://new.example/?q=%s"))
        fetch(MockResponse().setBody(""))
        assertEquals("https://old.example/?q=%s", AppInfo.engineUrl)
        fetch(MockResponse().setBody("https://new.example/?q=%s"))
        assertEquals("https://new.example/?q=%s", AppInfo.engineUrl)
        // An accepted URL is stored in AppInfo and also persisted under engineUrl.
        assertEquals("https://new.example/?q=%s", Configs.get("engineUrl", ""))
    }

    @Test
    fun navigationPageListsItsCategoriesOrItsError() {
        // Lines starting with ## name a category and each entry is a name followed directly by its
        // URL; the body must yield two categories, the first with two entries and the second with
        // one.
        server.enqueue(MockResponse().setBody("##新闻\n示例http://news.example/\n其它http://other.example/##x##常用网站\n搜索http://s.example/"))
        val vue = DhLPage(aty)
        VuePageFt.open(vue)
        idle()
        vue.load(server.url("/dh").toString())
        waitFor { vue.view != null }
        assertTrue(vue.view === vue.root)
        assertEquals(2, vue.linear.childCount)
        val first = vue.linear.getChildAt(0)
        assertEquals("新闻", first.findViewById<TextView>(R.id.ttName).text.toString())
        val list = first.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("示例" to "http://news.example/", "其它" to "http://other.example/"), list.list.map { it.name to it.url })
        assertEquals(listOf("搜索"), vue.linear.getChildAt(1).findViewById<ListView>(R.id.listView).list.map { it.name })
        // Hiding collapses the category's list; the second click shows it again so its row can be
        // clicked.
        click(first.findViewById(R.id.btnHide))
        assertEquals(View.GONE, list.visibility)
        click(first.findViewById(R.id.btnHide))
        click(row(list, 1))
        assertEquals("http://other.example/", aty.cur()!!.PAGE_URL)

        server.enqueue(MockResponse().setResponseCode(500))
        val failed = DhLPage(aty)
        failed.load(server.url("/dh").toString())
        waitFor { failed.view != null }
        // On a 500 response the view is a TextView carrying an error text instead of the category
        // layout.
        assertTrue((failed.view as TextView).text.isNotEmpty())
    }
}
