/*
 * Drives the browser activity's bookmark and history screens under Robolectric, the way a user
 * would. Rows are put into LitePal directly or through RecordUtils. Each screen is opened by URL
 * through Manager, and long-press menus, buttons and dialogs are worked before both the shown list
 * and the stored rows are checked. screen() ties the steps together: it opens a URL, waits with
 * idle() and casts the current page's vue to the expected screen type. Every test gets a new
 * activity from setUp, and each step that shows a menu or dialog is followed by idle() before a
 * choice is made on it.
 */
package cn.wellalix

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.frame.vue.BookmarkListView
import cn.wellalix.frame.vue.HistoryListView
import cn.wellalix.frame.vue.VueBookmark
import cn.wellalix.frame.vue.VueHistory
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.Manager
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.ChildPageSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Runs on the JVM through Robolectric, so clipboard, shortcuts, permissions and toasts are read
 * back through shadowOf or ShadowToast.
 */
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    /**
     * A new activity for each test; every helper reads pages and dialogs from it, so it must be
     * set before any helper runs.
     */
    private lateinit var aty: BrowserActivity

    @Before
    fun setUp() {
        // Set before start() so the flag is already in effect when the activity is created.
        AppInfo.X.closeSearchTips = true
        aty = start()
    }

    /** 长按第 i 行，在菜单中选 menu 项 */
    private fun longPress(list: RecyclerView, i: Int, menu: Int) {
        // The long press opens the row's menu, and idle() comes before choose so the menu is shown
        // when an item is picked.
        row(list, i).performLongClick()
        idle()
        choose(menu)
    }

    /**
     * The cast to T is unchecked and erased, so a wrong type argument fails only where the caller
     * first uses the result, not here. The current page must be a VuePageFt, which holds for every
     * screen these tests open.
     */
    private fun <T> screen(url: String): T {
        Manager.open(url)
        idle()
        @Suppress("UNCHECKED_CAST")
        return (aty.cur() as VuePageFt).vue as T
    }

    /**
     * Defaults to the root list; a folder id can be appended, as in "m:bookmark/${dev.id}" below.
     */
    private fun bookmarks(url: String = "m:bookmark") = screen<VueBookmark>(url).listView

    /**
     * Throws ClassCastException for any RecyclerView that is not a BaseListView; names are
     * returned in shown order.
     */
    private fun names(list: RecyclerView) = (list as cn.nr19.u.view.list.BaseListView<*>).list.map { it.name }

    /**
     * save() runs inside apply, so the returned row already has its id, which callers use as the
     * catalog of child rows. Catalog 0 puts the row in the root list, and every plain link here
     * uses the default type 2.
     */
    private fun bookmark(name: String, url: String, catalog: Int = 0, type: Int = 2) =
        Bookmark().apply { this.name = name; this.url = url; this.catalog = catalog; this.type = type; save() }

    /**
     * A folder is a row of type 15 with an empty URL; its id becomes the catalog of the rows
     * inside it.
     */
    private fun folder(name: String, catalog: Int = 0) = bookmark(name, "", catalog, 15)

    /**
     * Covers a folder's whole life: creating it while adding a bookmark, editing it, opening it,
     * and a delete that must also remove nested content.
     */
    @Test
    fun addBookmarksIntoANewFolderThenOpenEditAndDeleteThemOnThePage() {
        // 添加书签：在栏目按钮中新建文件夹并选它
        RecordUtils.addBookmark("Kotlin", "http://kotlin.test/") {}
        idle()
        val add = dialog()
        // The folder button is picked from all buttons of the add dialog by its label
        // R.string.name_default.
        findAll(add.window!!.decorView, Button::class.java).first { it.text == aty.getString(R.string.name_default) }.performClick()
        idle()
        choose(1) // 新建文件夹
        choose(1) // 选中它
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Added with the dialog left as it is, so input() with no text accepts the defaults and
        // Top stays at the root.
        RecordUtils.addBookmark("Top", "http://top.test/") {}
        idle()
        input()
        // Only one folder exists, so the first type 15 row is the one just created, and Kotlin
        // must point at it.
        val dir = LitePal.where("type=15").findFirst(Bookmark::class.java)!!
        assertEquals(dir.id.toInt(), LitePal.where("name=?", "Kotlin").findFirst(Bookmark::class.java)!!.catalog)

        val vue = screen<VueBookmark>("m:bookmark")
        val list = vue.listView
        // The root shows the new folder, still named R.string.addsort because it was never
        // renamed, and Top. Kotlin is inside the folder and is not listed here, and the title at
        // the root is R.string.bookmark.
        assertEquals(listOf(aty.getString(R.string.addsort), "Top"), names(list))
        assertEquals(aty.getString(R.string.bookmark), vue.findViewById<TextView>(R.id.ttName).text)

        // 编辑：改名与网址
        longPress(list, 1, 1)
        // A link's edit dialog takes a name and then a URL; the list row changes without the
        // screen being reopened.
        input("Top 2", "http://top2.test/")
        assertEquals("Top 2", list.list[1].name)
        assertEquals("http://top2.test/", LitePal.where("name=?", "Top 2").findFirst(Bookmark::class.java)!!.url)

        // 栏目只改名
        longPress(list, 0, 1)
        // A folder's edit dialog takes only a name; the stored row is looked up by id because its
        // name has changed.
        input("Docs")
        assertEquals("Docs", LitePal.find(Bookmark::class.java, dir.id)!!.name)

        // 打开栏目（页面）与其中的书签（网页）
        row(list, 0).performClick()
        // Opening a folder navigates to ":bookmark/<id>", without the "m" of the opening URL, and
        // the title becomes the folder name.
        idle()
        assertEquals(":bookmark/${dir.id}", aty.cur()!!.PAGE_URL)
        val inner = ((aty.cur() as VuePageFt).vue as VueBookmark).listView
        assertEquals(listOf("Kotlin"), names(inner))
        assertEquals("Docs", ((aty.cur() as VuePageFt).vue as VueBookmark).findViewById<TextView>(R.id.ttName).text)
        // Tapping a link opens a WebPage whose arguments carry the URL.
        row(inner, 0).performClick()
        idle()
        assertEquals("http://kotlin.test/", (aty.cur() as WebPage).arguments!!.getString("url"))

        // 删除栏目：连同其中的书签与子栏目
        folder("Sub", dir.id.toInt()).also { bookmark("Deep", "http://deep.test/", it.id.toInt()) }
        // Sub inside Docs and Deep inside Sub make a two-level tree. The root is opened again
        // because the WebPage is now current, and menu item 2 deletes, followed by a confirm.
        val root = bookmarks()
        longPress(root, 0, 2)
        confirm()
        assertEquals(listOf("Top 2"), names(root))
        // Docs, Kotlin, Sub and Deep are all gone, so the delete must reach every level.
        assertEquals(listOf("Top 2"), LitePal.findAll(Bookmark::class.java).map { it.name })
    }

    /**
     * With "dia:" the screen lives in a DiaVueFragment. A folder opens a second dialog holding its
     * own BookmarkListView, and a link closes both before the WebPage opens.
     */
    @Test
    fun inADialogAFolderOpensInANestedDialogAndOpeningALinkClosesBoth() {
        val dir = folder("Dir")
        bookmark("In", "http://in.test/", dir.id.toInt())
        Manager.open("dia:bookmark")
        idle()
        val fragment = aty.supportFragmentManager.fragments.filterIsInstance<DiaVueFragment>().single()
        val screen = fragment.pageView as VueBookmark
        row(screen.listView, 0).performClick()
        idle()
        // Exactly one BookmarkListView must be inside the shown dialog's window.
        val nested = findAll(dialog().window!!.decorView, BookmarkListView::class.java).single()
        assertEquals(listOf("In"), names(nested))
        row(nested, 0).performClick()
        idle()
        // Both the nested dialog and the fragment must be gone.
        assertTrue(!dialog().isShowing)
        assertTrue(aty.supportFragmentManager.fragments.none { it is DiaVueFragment })
        assertEquals("http://in.test/", (aty.cur() as WebPage).arguments!!.getString("url"))
    }

    /**
     * Menu items 4, 5 and 6 of a link row copy its URL, add it to the home page and pin a desktop
     * shortcut.
     */
    @Test
    fun copyAddToHomeAndAddToDesktop() {
        bookmark("Site", "http://site.test/")
        val list = bookmarks()
        longPress(list, 0, 4)
        assertEquals("http://site.test/", (aty.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())

        // Counted first so the checks are relative to whatever the home table already holds.
        val homes = LitePal.findAll(HomeItemSql::class.java).size
        longPress(list, 0, 5)
        input("Site home")
        // The newest home item is the last row; it takes the name typed into the dialog and the
        // bookmark's URL.
        val home = LitePal.findAll(HomeItemSql::class.java).last()
        assertEquals(homes + 1, LitePal.findAll(HomeItemSql::class.java).size)
        assertEquals("Site home" to "http://site.test/", home.name to home.url)
        // 取消则不留下空的首页项目
        longPress(list, 0, 5)
        // Cancelling the name dialog must leave the count at homes + 1.
        button(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(homes + 1, LitePal.findAll(HomeItemSql::class.java).size)

        shadowOf(aty.application).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT")
        longPress(list, 0, 6)
        // Exactly one pinned shortcut, labelled with the bookmark name and carrying its URL as
        // intent data; success shows the R.string.complete toast.
        val pinned = aty.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Site", pinned.shortLabel)
        assertEquals(Uri.parse("http://site.test/"), pinned.intent!!.data)
        assertEquals(aty.getString(R.string.complete), ShadowToast.getTextOfLatestToast())
        // 桌面不支持固定快捷方式：没有创建，报错而不报完成
        shadowOf(aty.getSystemService(ShortcutManager::class.java)).setIsRequestPinShortcutSupported(false)
        // With pinning unsupported, the same item shows only the R.string.err toast.
        longPress(list, 0, 6)
        assertEquals(aty.getString(R.string.err), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Exports to an HTML file, empties the table and imports the file back, checking that the
     * tree, URLs, icons and names survive. Then it imports again from inside a folder.
     */
    @Test
    fun exportToHtmlAndImportIntoAFreshStore() {
        val dir = folder("Dev")
        bookmark("Kotlin", "http://kotlin.test/", dir.id.toInt())
        // img is set after the first save, so a second save stores it.
        bookmark("Top", "http://top.test/").apply { img = "http://top.test/i.png"; save() }
        // 标题、网址带引号、尖括号和 &
        bookmark("<b>R&amp;D</b> \"notes\"", "http://q.test/?a=1&b=\"2\"", dir.id.toInt())
        val screen = screen<VueBookmark>("m:bookmark")

        // Both storage permissions are granted before export and import.
        shadowOf(aty.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The add button opens a menu whose item 1 exports; the result dialog's message ends with
        // the file path after a blank line.
        screen.getBtnAdd()!!.performClick()
        idle()
        choose(1)
        val file = File(message().substringAfter("\n\n"))
        assertTrue(file.path.startsWith(AppInfo.exportPath))
        // The folder is written as an h3 heading.
        assertTrue(file.readText().contains("<h3>Dev</h3>"))
        confirm()

        // The table is emptied and the screen reloaded, so the import is checked against an empty
        // store.
        LitePal.deleteAll(Bookmark::class.java)
        screen.reload()
        assertEquals(listOf<String>(), names(screen.listView))
        screen.getBtnAdd()!!.performClick()
        idle()
        // Item 2 starts a GET_CONTENT picker for a result, and the test answers it with the
        // exported file's URI.
        choose(2)
        val started = shadowOf(aty).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        shadowOf(aty).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Polled with waitFor instead of being checked once. The root gets back only Dev and Top;
        // Kotlin and the quoted bookmark go into the new Dev.
        waitFor { screen.listView.list.size == 2 }
        assertEquals(listOf("Dev", "Top"), names(screen.listView))
        val dev = LitePal.where("name=? and type=15", "Dev").findFirst(Bookmark::class.java)!!
        val kotlin = LitePal.where("name=?", "Kotlin").findFirst(Bookmark::class.java)!!
        assertEquals(dev.id.toInt() to "http://kotlin.test/", kotlin.catalog to kotlin.url)
        // The icon URL survives the round trip with the link.
        assertEquals("http://top.test/i.png", LitePal.where("name=?", "Top").findFirst(Bookmark::class.java)!!.img)
        val q = LitePal.where("url=?", "http://q.test/?a=1&b=\"2\"").findFirst(Bookmark::class.java)!!
        // The name is kept character for character: "&amp;" stays undecoded, and the quotes and
        // angle brackets survive export and import.
        assertEquals(dev.id.toInt() to "<b>R&amp;D</b> \"notes\"", q.catalog to q.name)

        // 在栏目中导入：书签导入到这个栏目
        val inDev = screen<VueBookmark>("m:bookmark/${dev.id}")
        // Importing from inside Dev puts imported rows under Dev. Exactly one Top must then have
        // catalog dev.id, while the earlier Top stays at the root.
        inDev.getBtnAdd()!!.performClick()
        idle()
        choose(2)
        val again = shadowOf(aty).nextStartedActivityForResult
        shadowOf(aty).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { LitePal.where("name=? and catalog=?", "Top", "${dev.id}").count(Bookmark::class.java) == 1 }
    }

    /**
     * Rows of type 5 and type 8 add virtual folders to the root only when such rows exist. A
     * virtual folder lists its rows from every folder.
     */
    @Test
    fun virtualFoldersAppearOnlyWithTheirRowsAndListThemFromEveryFolder() {
        val dir = folder("Dir")
        val list = bookmarks()
        // With only Dir present, no virtual row is shown.
        assertEquals(listOf("Dir"), names(list))

        // Smile is inside Dir, yet the R.string.表情 row appears at the root. loadList() is needed
        // because the rows were saved without the screen knowing.
        bookmark("Smile", "", dir.id.toInt(), 5)
        list.loadList()
        assertEquals(listOf(aty.getString(R.string.表情), "Dir"), names(list))
        bookmark("Clip", "", 0, 8)
        list.loadList()
        // Virtual rows come before real folders, and R.string.local_video comes first once a type
        // 8 row exists.
        assertEquals(listOf(aty.getString(R.string.local_video), aty.getString(R.string.表情), "Dir"), names(list))

        // 虚拟栏目没有菜单
        row(list, 0).performLongClick()
        // A long press on a virtual row shows the R.string.内置数据不可操作 toast instead of a menu.
        idle()
        assertEquals(aty.getString(R.string.内置数据不可操作), ShadowToast.getTextOfLatestToast())

        // 打开表情栏目：列出所有表情，不论所在栏目
        row(list, 1).performClick()
        // The virtual folder opens as ":bookmark/-5", the negated type, and lists Smile even
        // though Smile's catalog is Dir's id.
        idle()
        assertEquals(":bookmark/-5", aty.cur()!!.PAGE_URL)
        val qm = (aty.cur() as VuePageFt).vue as VueBookmark
        assertEquals(aty.getString(R.string.表情), qm.findViewById<TextView>(R.id.ttName).text)
        assertEquals(listOf("Smile"), names(qm.listView))

        // 在表情栏目中清空：删去列出的表情
        longPress(qm.listView, 0, 3)
        // Menu item 3 clears the listed rows after a confirm, so no type 5 row remains anywhere.
        confirm()
        assertEquals(0, LitePal.where("type=5").count(Bookmark::class.java))
    }

    /**
     * Menu item 0 of the add button turns sort mode on. Reopening the menu shows R.string.complete
     * at item 0, which ends sort mode and saves the shown order.
     */
    @Test
    fun sortModeSavesTheShownOrderAsPositionsOneToN() {
        for (n in listOf("A", "B", "C")) bookmark(n, "http://$n.test/")
        val screen = screen<VueBookmark>("m:bookmark")
        screen.getBtnAdd()!!.performClick()
        idle()
        choose(0)
        // A non-null dragListener means sort mode is on.
        assertTrue(screen.listView.dragListener != null)
        // 拖动：C 移到最前
        screen.listView.list.add(0, screen.listView.list.removeAt(2))
        screen.getBtnAdd()!!.performClick()
        idle()
        assertEquals(aty.getString(R.string.complete), dialog().listView.adapter.getItem(0))
        choose(0)
        // Leaving sort mode clears dragListener. Positions are written 1..N in the shown order (C
        // 1, A 2, B 3), and the list keeps that order.
        assertNull(screen.listView.dragListener)
        assertEquals(listOf("C" to 1, "A" to 2, "B" to 3),
            LitePal.order("position asc").find(Bookmark::class.java).map { it.name to it.position })
        assertEquals(listOf("C", "A", "B"), names(screen.listView))
    }

    /** 在地址栏打开网址，页面加载完成后记入历史 */
    private fun visit(url: String) {
        // type() enters the URL in the address bar. onPageFinished is then fired by hand on the
        // shadow WebView, and waitFor polls until exactly one history row has that URL.
        val page = type(aty, url)
        val web = webView(page)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        waitFor { LitePal.where("url=?", url).count(HistorySql::class.java) == 1 }
    }

    /**
     * Returns the screen and its only HistoryListView, found by searching the screen's views.
     */
    private fun history(): Pair<VueHistory, HistoryListView> {
        val vue = screen<VueHistory>("m:history")
        val list = findAll(vue, HistoryListView::class.java).single()
        return vue to list
    }

    /**
     * Compares names in order, so both content and sort order must match.
     */
    private fun waitNames(list: HistoryListView, vararg names: String) = waitFor { names(list) == names.toList() }

    /**
     * Covers the history screen: type filter, search, deleting one row, adding to home, opening a
     * row and clearing all.
     */
    @Test
    fun historyListsFiltersOpensDeletesAndClears() {
        visit("http://a.test/")
        visit("http://b.test/news")
        // A type 8 row saved directly joins the two visits; all three are listed, with this one
        // first.
        HistorySql().apply { name = "Clip video"; url = "http://v.test/1.mp4"; type = 8; time = 3 }.save()
        val (vue, list) = history()
        waitNames(list, "Clip video", "http://b.test/news", "http://a.test/")

        // 类型筛选
        vue.findViewById<View>(R.id.btnContentType).performClick()
        // btnContentType opens a menu. Item 1 keeps web pages and sets ttContent to
        // R.string.webpage, item 2 keeps only the type 8 row, and item 0 shows everything again.
        idle()
        choose(1)
        waitNames(list, "http://b.test/news", "http://a.test/")
        assertEquals(aty.getString(R.string.webpage), vue.findViewById<TextView>(R.id.ttContent).text)
        vue.findViewById<View>(R.id.btnContentType).performClick()
        idle()
        choose(2)
        waitNames(list, "Clip video")
        vue.findViewById<View>(R.id.btnContentType).performClick()
        idle()
        choose(0)
        waitNames(list, "Clip video", "http://b.test/news", "http://a.test/")

        // 搜索
        vue.findViewById<View>(R.id.btnSearch).performClick()
        // btnSearch shows the search view; typing "news" leaves the one matching row, and btnClose
        // hides the view and restores the full list.
        val search = vue.findViewById<ChildPageSearchView>(R.id.searchView)
        assertEquals(View.VISIBLE, search.visibility)
        search.td.setText("news")
        waitNames(list, "http://b.test/news")
        search.findViewById<View>(R.id.btnClose).performClick()
        assertEquals(View.GONE, search.visibility)
        waitNames(list, "Clip video", "http://b.test/news", "http://a.test/")

        // 删除一条
        longPress(list, 0, 1)
        // Menu item 1 deletes the row at once, with no confirm, from both the list and the table.
        assertEquals(listOf("http://b.test/news", "http://a.test/"), names(list))
        assertEquals(2, LitePal.findAll(HistorySql::class.java).size)

        // 加到首页
        longPress(list, 1, 4)
        // Menu item 4 adds the row to the home page under the typed name, with the row's URL.
        input("A home")
        assertEquals("http://a.test/", LitePal.where("name=?", "A home").findFirst(HomeItemSql::class.java)!!.url)

        // 打开
        row(list, 1).performClick()
        // Tapping a row opens it in a WebPage.
        idle()
        assertEquals("http://a.test/", (aty.cur() as WebPage).arguments!!.getString("url"))

        // 清空
        val (vue2, list2) = history()
        waitNames(list2, "http://b.test/news", "http://a.test/")
        vue2.findViewById<View>(R.id.btnClear).performClick()
        idle()
        confirm()
        waitFor { list2.list.isEmpty() }
        assertEquals(0, LitePal.findAll(HistorySql::class.java).size)
    }
}
