/*
 * Robolectric tests that drive the settings screens of BrowserActivity through their list rows and
 * the dialogs those rows open, then check what lands in AppInfo and Configs. Each test gets a
 * fresh activity from setUp. open routes through Manager and returns either the content of the
 * showing DialogFragment or the vue of the current page. The row helpers tap a row, or its switch1
 * view, inside a BaseListView and always idle the main looper, so the dialogs and page changes a
 * click causes exist before the next step. Several tests finish the activity and start a new one
 * to prove that values persist.
 */
package cn.wellalix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import app.frame.page.base.dia.SetupDia
import cn.nr19.u.view.list.BaseListView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.UaSql
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.dialog.Dia位置权限管理
import cn.wellalix.dialog.SearchSetupDialog
import cn.wellalix.frame.vue.VueHome
import cn.wellalix.frame.vue.setup.*
import cn.wellalix.page.base.VuePage
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.utils.Configs
import cn.wellalix.utils.Manager
import cn.wellalix.widget.listview.ListView
import com.tencent.smtt.sdk.QbSdk
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Replaced by start() in setUp and again in tests that restart the app; every helper reads it,
     * so after a restart it must point at the live activity.
     */
    private lateinit var aty: BrowserActivity

    @Before
    fun setUp() {
        // Runs before start(), so the activity is created with KEY_SET_SENDREQUEST_AND_UPLOAD
        // already set to "false".
        QbSdk.initTbsSettings(hashMapOf<String, Any>(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD to "false"))
        aty = start()
    }

    /** 打开路由，返回显示出来的界面（页面中或对话框中） */
    private fun open(route: String): View {
        Manager.open(route)
        idle()
        // A showing DialogFragment wins over the current page, so a route opened inside a dialog
        // returns that dialog's view. Otherwise the current page must be a VuePageFt with a
        // non-null vue, or the cast or !! throws.
        return shown<DialogFragment>(aty)?.requireView() ?: (aty.cur() as VuePageFt).vue!!
    }

    private fun row(list: BaseListView<*>, name: String): View {
        // The index comes from the list's data items, not its views. A missing name fails the test
        // with the name as the message.
        val i = list.list.indexOfFirst { it.name == name }
        assertTrue(name, i >= 0)
        return row(list, i)
    }

    private fun tap(list: BaseListView<*>, name: String) {
        row(list, name).performClick()
        idle()
    }

    private fun flip(list: BaseListView<*>, name: String) {
        // Boolean rows are toggled through their switch1 child rather than by clicking the row
        // itself.
        row(list, name).findViewById<View>(R.id.switch1).performClick()
        idle()
    }

    /**
     * first throws when no item has the name, so a missing row fails here and not later.
     */
    private fun value(list: EdListView, name: String) = list.list.first { it.name == name }.value

    @Test
    fun settingsRowsOpenTheirScreensAsPagesOrDialogs() {
        val list = find<EdListView>(open("m:setup"))!!
        // Each of these rows must open its screen as a page, judged by the class of the current
        // vue. goBack returns to the setup list before the next tap.
        val rows = mapOf(R.string.set2ui to VueSetupUi::class.java, R.string.隐私设置 to VueSetupPrivacy::class.java,
            R.string.搜索设置 to VueSetupSearch::class.java, R.string.set2player to VueSetupPlayer::class.java)
        for ((name, cls) in rows) {
            tap(list, str(name))
            assertEquals(cls, (aty.cur() as VuePageFt).vue!!.javaClass)
            Manager.goBack()
        }
        // set2a opens a SetupDia instead of a page. It is dismissed and idled so the following tap
        // reaches the list again.
        tap(list, str(R.string.set2a))
        assertTrue(shown<DialogFragment>(aty) is SetupDia)
        shown<DialogFragment>(aty)!!.dismiss()
        idle()
        tap(list, str(R.string.appAbout))
        // The about screen is checked only by its route in PAGE_URL.
        assertEquals("m:about", aty.cur()!!.PAGE_URL)
        Manager.goBack()
        tap(list, str(R.string.adblock))
        assertTrue((aty.cur() as VuePageFt).vue is VueSetupAdblock)

        // 功能界面窗口化：:X 在对话框中打开；对话框中的界面打开新页面时对话框关闭
        AppInfo.isDialogMode = true
        // With AppInfo.isDialogMode on, the dia: prefix opens the setup list in a dialog, and rows
        // tapped there open their screens as DiaVueFragment dialogs.
        val dia = open("dia:setup")
        tap(find<EdListView>(dia)!!, str(R.string.set2ui))
        val fragment = shown<DialogFragment>(aty) as DiaVueFragment
        assertTrue(fragment.pageView is VueSetupUi)
        // Exactly one DiaVueFragment may still be showing, so the dialog that held the list must
        // have closed when the new one opened.
        assertEquals(1, aty.supportFragmentManager.fragments.count { it is DiaVueFragment && it.dialog?.isShowing == true })
        // The back button inside the dialog's screen closes that dialog, which leaves no
        // DialogFragment showing.
        fragment.pageView!!.findViewById<View>(R.id.buttonBack).performClick()
        idle()
        assertNull(shown<DialogFragment>(aty))
    }

    @Test
    fun clearCacheClearsWhatIsTickedOnBothKernels() {
        val list = find<EdListView>(open("m:setup"))!!
        // A cookie and a temp file are planted first, so that both kinds of clearing can be seen
        // afterwards.
        android.webkit.CookieManager.getInstance().setCookie("http://site.test/", "k=v")
        val temp = File(AppInfo.tempPath, "t.tmp").apply { writeText("x") }

        tap(list, str(R.string.clearCache))
        // Cancel closes the dialog without clearing anything, so the cookie must still be there.
        dialog().findViewById<View>(R.id.cancel)!!.performClick()
        assertFalse(dialog().isShowing)
        assertNotNull(android.webkit.CookieManager.getInstance().getCookie("http://site.test/"))

        tap(list, str(R.string.clearCache))
        val d = dialog()
        // The cache box starts ticked and the cookie box is ticked by hand. Enter then removes the
        // cookie and the file under AppInfo.tempPath, closes the dialog and shows the toast.
        assertTrue(d.findViewById<CheckBox>(R.id.cache)!!.isChecked)
        d.findViewById<CheckBox>(R.id.ccookie)!!.isChecked = true
        d.findViewById<View>(R.id.enter)!!.performClick()
        idle()
        assertFalse(d.isShowing)
        assertNull(android.webkit.CookieManager.getInstance().getCookie("http://site.test/"))
        assertFalse(temp.exists())
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun generalSettingsChangeValuesAndSwitchesThatSurviveARestart() {
        var list = find<EdListView>(open(":setup/ty"))!!
        val size = str(R.string.setup_wordsize)
        tap(list, size)
        input("120")
        // The entered 120 is stored as a number and shown on the row with a percent sign, as
        // "120%".
        assertEquals(120, AppInfo.webTextSize)
        assertEquals("120%", value(list, size))
        // 10..300 之外不保存
        for ((text, msg) in listOf("5" to "不得少于 10%", "301" to "不得大于 300%")) {
            tap(list, size)
            input(text)
            assertEquals(msg, message())
            assertEquals(120, AppInfo.webTextSize)
        }
        // 页面缓存数夹在 2..50
        val cache = str(R.string.setup_cachePageSize)
        // Out-of-range input is clamped rather than refused: 1 becomes 2, 80 becomes 50 and 7
        // stays 7. The 7 is checked again after the restart.
        for ((text, want) in listOf("1" to 2, "80" to 50, "7" to 7)) {
            tap(list, cache)
            input(text)
            assertEquals(want, AppInfo.maxCachePageSize)
        }
        // 下载器 0 在其下方加一次默认路径行，其它下载器去掉它
        val path = str(R.string.defaultDownloadPath)
        // Choosing downloader 1 removes the default path row. Choosing 0 adds it, and choosing 0 a
        // second time must not add a duplicate.
        for ((pick, rows) in listOf(1 to 0, 0 to 1, 0 to 1)) {
            tap(list, str(R.string.setup_downloader))
            choose(pick)
            assertEquals(pick, AppInfo.getDownloaderType())
            assertEquals(rows, list.list.count { it.name == path })
        }
        // The path row sits directly below the downloader row.
        assertEquals(path, list.getItem(list.list.indexOfFirst { it.name == str(R.string.setup_downloader) } + 1).name)
        flip(list, str(R.string.setup_nopic))
        assertTrue(AppInfo.noImageMode)
        // 设为默认浏览器：没有厂商设置页的品牌交给系统选择浏览器
        tap(list, str(R.string.设为默认浏览器))
        confirm()
        // Confirming the prompt starts an activity whose data is the mbrowser:home URI.
        assertEquals("mbrowser:home", shadowOf(aty).nextStartedActivity.dataString)
        // X5 内核须确认；取消则不变
        tap(list, str(R.string.setup_webcore))
        choose(1)
        // Choosing core 1 asks for confirmation first; the negative button leaves webviewCore at
        // 0.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(0, AppInfo.webviewCore)
        tap(list, str(R.string.setup_webcore))
        choose(1)
        confirm()
        assertEquals(1, AppInfo.webviewCore)
        // Once confirmed, the row shows the label text for core 1.
        assertEquals("X5 内核", value(list, str(R.string.setup_webcore)))
        tap(list, str(R.string.位置权限管理))
        assertTrue(shown<DialogFragment>(aty) is Dia位置权限管理)
        shown<DialogFragment>(aty)!!.dismiss()
        idle()
        tap(list, str(R.string.setup_x5debug))
        assertEquals("http://debugtbs.qq.com", aty.cur()!!.PAGE_URL)
        assertNull(shown<DialogFragment>(aty))
        // The general settings screen is opened again because the debug address replaced it as the
        // current page.
        list = find<EdListView>(open(":setup/ty"))!!
        // 通用设置中的 UA 管理打开 dia:setup/ua，对话框随之关闭
        tap(list, str(R.string.UA管理))
        assertTrue((shown<DialogFragment>(aty) as DiaVueFragment).pageView is VueSetupUa)

        aty.finish()
        // Finishing and starting a new activity makes every row reload from storage. The rows are
        // then compared with the values set above.
        aty = start()
        list = find<EdListView>(open(":setup/ty"))!!
        assertEquals("120%", value(list, size))
        assertEquals("7", value(list, cache))
        assertEquals("true", value(list, str(R.string.setup_nopic)))
        // With downloader 0 saved, the path row appears exactly once after the restart.
        assertEquals(1, list.list.count { it.name == path })
        // Configs is read directly to show that the cache size was saved as 7, not only shown as
        // 7.
        assertEquals(7, Configs.get("maxCachePageSize", 0))
    }

    @Test
    fun uiSettingsChoicesAndSwitchesSurviveARestart() {
        var list = find<EdListView>(open(":setup/ui"))!!
        val night = str(R.string.夜间模式)
        tap(list, night)
        choose(1)
        assertEquals(1, AppInfo.nightMode)
        assertEquals("开启", value(list, night))
        // Choosing night mode 1 both stores it and sets MODE_NIGHT_YES on the activity's delegate.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, aty.delegate.localNightMode)
        flip(list, str(R.string.全屏模式))
        assertTrue(AppInfo.enableFullMode)
        // 主页上滑：推荐功能存路由；自定义的输入框填着当前值
        val up = str(R.string.主页上滑功能)
        tap(list, up)
        choose(1)
        // The first choose picks the recommended entry, the second picks item 1 of the list that
        // follows, and that item's route :bookmark is stored.
        choose(1)
        assertEquals(":bookmark", AppInfo.主页上滑功能)
        tap(list, up)
        // Item 0 is the custom entry. Its input box is pre-filled with the current value, and
        // entering m:history replaces it.
        choose(0)
        assertEquals(":bookmark", find<EditText>(dialog().window!!.decorView)!!.text.toString())
        input("m:history")
        assertEquals("m:history", value(list, up))

        aty.finish()
        aty = start()
        list = find<EdListView>(open(":setup/ui"))!!
        assertEquals("开启", value(list, night))
        // After the restart, night mode is applied to the new activity's delegate, not just read
        // back.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, aty.delegate.localNightMode)
        assertEquals("true", value(list, str(R.string.全屏模式)))
        assertEquals("m:history", Configs.get("主页上滑功能", ""))
    }

    @Test
    fun homeShowsTheChosenBackgroundAndNoLogo() {
        val image = File(aty.cacheDir, "back.png")
        // A 4x4 PNG in the cache directory is used as the picked image; its width of 4 is checked
        // on the home page at the end.
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(aty.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = find<EdListView>(open(":setup/ui"))!!
        tap(list, str(R.string.homeBackImage))
        choose(0)
        val started = shadowOf(aty).nextStartedActivityForResult
        shadowOf(aty).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor { AppInfo.homeBackImage.startsWith("file://") }
        // 自定义标志：选好图后行显示新值
        tap(list, str(R.string.homeLogo))
        choose(0)
        val picked = shadowOf(aty).nextStartedActivityForResult
        shadowOf(aty).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor { AppInfo.homeLogo.endsWith("back.png") }
        assertEquals(AppInfo.homeLogo, value(list, str(R.string.homeLogo)))
        tap(list, str(R.string.homeLogo))
        // Choosing item 2 for the logo and then returning home leaves the logo view, the first
        // child of the content group, GONE.
        choose(2)
        Manager.goBack()
        idle()
        // The content group is the first child of vueFrame, and its background must be the
        // 4-pixel-wide bitmap picked above.
        val content = ((aty.cur() as VuePageFt).vue as VueHome).findViewById<ViewGroup>(R.id.vueFrame).getChildAt(0) as ViewGroup
        assertEquals(4, (content.background as BitmapDrawable).bitmap.width)
        assertEquals(View.GONE, content.getChildAt(0).visibility)
    }

    @Test
    fun privacySwitchAndFakePackageName() {
        val list = find<EdListView>(open(":setup/ys"))!!
        flip(list, str(R.string.setup_norecord))
        assertTrue(AppInfo.noRecordMode)
        tap(list, str(R.string.包名))
        choose(2)
        // The spaces around the typed package name are trimmed before it is saved.
        input(" a.b.c ")
        assertEquals("a.b.c", AppInfo.getFakePackageName())
        assertEquals("a.b.c", value(list, str(R.string.包名)))
        // 提示重启：确定后界面重新打开
        confirm()
        // Confirming the restart prompt finishes this activity and starts BrowserActivity again;
        // start() then builds the new one so the saved values can be read back.
        assertTrue(aty.isFinishing)
        assertEquals(BrowserActivity::class.java.name, shadowOf(aty).nextStartedActivity.component!!.className)

        aty = start()
        val again = find<EdListView>(open(":setup/ys"))!!
        assertEquals("true", value(again, str(R.string.setup_norecord)))
        assertEquals("a.b.c", value(again, str(R.string.包名)))
    }

    @Test
    fun searchSettingsKeepAtLeastOneThreadAndShareKeysWithTheDialog() {
        val list = find<EdListView>(open("m:setup/so"))!!
        // Thread counts below 1, including 0 and negative numbers, are stored as 1, while 12 is
        // kept.
        for ((text, want) in listOf("0" to 1, "-5" to 1, "12" to 12)) {
            tap(list, str(R.string.search_msou_thread))
            input(text)
            assertEquals(want, AppInfo.X.msouThreadNumber)
        }
        // searchTipsFrame is forced visible so that turning on closeSearchTips can be seen hiding
        // it straight away.
        aty.findViewById<View>(R.id.searchTipsFrame).visibility = View.VISIBLE
        flip(list, str(R.string.search_closeSearchTips))
        assertTrue(AppInfo.X.closeSearchTips)
        assertEquals(View.GONE, aty.findViewById<View>(R.id.searchTipsFrame).visibility)

        // 另一版的搜索设置对话框读写同样的设置
        val dia = SearchSetupDialog()
        dia.show(aty.supportFragmentManager, null)
        idle()
        val dl = find<EdListView>(dia.requireView())!!
        // SearchSetupDialog is shown without a route. It must show the 12 and true set through the
        // page, which proves both read the same AppInfo.X values.
        assertEquals("12", value(dl, str(R.string.search_msou_thread)))
        assertEquals("true", value(dl, str(R.string.search_closeSearchTips)))
        flip(dl, str(R.string.search_searchRecord))
        assertTrue(AppInfo.X.searchBookmarkRecord)
        tap(dl, str(R.string.search_batch_thread))
        input("0")
        // The batch thread count has the same floor of 1.
        assertEquals(1, AppInfo.X.batchSearchThreadNumber)
    }

    @Test
    fun playerSpeedTakesNumbersAndSwitchesSave() {
        val list = find<EdListView>(open(":setup/player"))!!
        val speed = str(R.string.set2player2speed)
        tap(list, speed)
        val edit = find<EditText>(dialog().window!!.decorView)!!
        // Masking inputType with TYPE_MASK_CLASS isolates the class bits, which must be
        // TYPE_CLASS_NUMBER.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.inputType and InputType.TYPE_MASK_CLASS)
        input("3.0")
        // The speed is stored and shown as the typed text "3.0", not as a parsed number.
        assertEquals("3.0", AppInfo.videoLongSpeed)
        assertEquals("3.0", value(list, speed))
        flip(list, str(R.string.set2player2autofloat))
        // This switch is checked through the Configs key enShipPingXuanFu, where its value is
        // saved.
        assertTrue(Configs.get("enShipPingXuanFu", false))
        flip(list, str(R.string.set2player2screen))
        // One flip turns videoAutoScreen off, so the switch starts on.
        assertFalse(AppInfo.videoAutoScreen)
    }

    @Test
    fun uaManagerAddsEditsAndDeletes() {
        val vue = open(":setup/ua") as VuePage
        val list = find<ListView>(vue)!!
        val before = LitePal.findAll(UaSql::class.java).size
        // Before any change, the list mirrors the UaSql table one row per record.
        assertEquals(before, list.list.size)

        vue.getBtnAdd()!!.performClick()
        idle()
        input("", "x")
        // A blank name with a value is refused with the tipsValueNotNull toast and adds no row,
        // which the final size check also relies on.
        assertEquals(str(R.string.tipsValueNotNull), ShadowToast.getTextOfLatestToast())
        vue.getBtnAdd()!!.performClick()
        idle()
        input("Test", "UA/1")
        val sql = LitePal.findAll(UaSql::class.java).first { it.name == "Test" }
        assertEquals("UA/1", sql.value)
        // The new entry is stored in LitePal and appended as the last list row, with the list id
        // equal to the database id.
        assertEquals(sql.id.toInt(), list.list.last().id)

        tap(list, "Test")
        choose(0)
        input("Test2", "UA/2")
        // Menu item 0 edits in place: the same database id gets the new value, and the last row
        // gets the new name.
        assertEquals("UA/2", LitePal.find(UaSql::class.java, sql.id).value)
        assertEquals("Test2", list.list.last().name)

        tap(list, "Test2")
        choose(1)
        confirm()
        // Menu item 1 deletes after confirmation, from both the table and the list, so the list
        // size returns to its starting count.
        assertNull(LitePal.find(UaSql::class.java, sql.id))
        assertEquals(before, list.list.size)
    }

    @Test
    fun windowKeepsAtMostPageCacheSizePages() {
        AppInfo.maxCachePageSize = 3
        for (i in 1..5) type(aty, "http://example.com/$i")
        val window = aty.getWindowFt()!!
        // With maxCachePageSize at 3, five typed addresses leave only the newest three pages, 3 to
        // 5 in order, and the child fragments shrink to match.
        assertEquals((3..5).map { "http://example.com/$it" }, window.pages.map { it.PAGE_URL })
        assertEquals(3, window.childFragmentManager.fragments.size)
    }
}
