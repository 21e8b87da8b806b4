/*
 * Runs the browser screen. Text from the address bar goes through openInput, which records
 * search-like text and passes everything to Manager.open, while a SearchDataTipsView shows
 * suggestions as long as the bar has focus. Pages live in a PageFrame of windows: cur and getPage
 * look pages up, and addPage places a new one.
 */
package cn.wellalix.activity

import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.Start
import cn.wellalix.config.sql.SearchHistorySql
import cn.wellalix.frame.PageFrame
import cn.wellalix.frame.WindowFt
import cn.wellalix.frame.search.SearchDataTipsView
import cn.wellalix.frame.vue.setup.NightModeReload
import cn.wellalix.page.Page
import cn.wellalix.page.local.NavBtnSetupView
import cn.wellalix.utils.CloseFullScreenTask
import cn.wellalix.utils.Manager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import m.you.hou.R
import org.litepal.LitePal
import java.io.File

/**
 * 浏览器主界面：地址栏、页面框架（窗口与页面）和底部导航栏
 */
class BrowserActivity : AppCompatActivity() {

    var frame: PageFrame? = null
    lateinit var etUrl: EditText
    lateinit var progressBar: ProgressBar
    lateinit var searchTips: SearchDataTipsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 保存的夜间模式在界面载入前生效
        NightModeReload(this)
        setContentView(R.layout.activity_browser)
        frame = PageFrame(this, R.id.pageFrame)
        // findViewById only works after setContentView, so these lookups must stay below it.
        etUrl = findViewById(R.id.etUrl)
        progressBar = findViewById(R.id.progressBar)

        etUrl.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                openInput(etUrl.text.toString().trim())
                true
            } else false
        }
        // 输入时显示搜索提示
        searchTips = SearchDataTipsView(this, null)
        findViewById<ViewGroup>(R.id.searchTipsFrame).addView(searchTips)
        // A tip whose url is null or empty opens its name text instead.
        searchTips.onItemClickListener = { item, _ -> openInput(if (item.url.isNullOrEmpty()) item.name else item.url) }
        etUrl.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSearchTips("") }
        // The focus check stops text set while the bar is unfocused from reopening the tips, for
        // example after hideSearchTips has cleared focus.
        etUrl.doAfterTextChanged { if (etUrl.hasFocus()) showSearchTips(it.toString().trim()) }
        updateNavButtons()
        updateFullScreen()

        Start.run(this)
        // When the launch intent carries no data URI, the saved home address opens, which is
        // "m:home" by default.
        Manager.open(intent?.dataString ?: AppInfo.homeUrl)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without data is ignored and the current page stays.
        intent.dataString?.let { Manager.open(it) }
    }

    /** 底部导航栏：五个位置的功能按导航按钮设置（NavBtnSetupView） */
    fun updateNavButtons() = NavBtnSetupView.getButtons().forEachIndexed { i, fn ->
        findViewById<TextView>(intArrayOf(R.id.navBack, R.id.navForward, R.id.navHome, R.id.navWindow, R.id.navMenu)[i]).apply {
            // Entry i goes to the i-th of the five fixed buttons, so getButtons may yield at most
            // five functions.
            setText(NavBtnSetupView.NAMES[fn])
            setOnClickListener { NavBtnSetupView.run(this@BrowserActivity, fn) }
        }
    }

    /** 地址栏旁显示当前页面的事件（page.eventList）：图标 m:X 为 mipmap X，点击执行 funt（page:X 把 X 发给当前页面） */
    fun updateEvents(page: Page) {
        val bar = findViewById<ViewGroup>(R.id.eventBar)
        // Clearing first stops repeated calls from piling up icons from earlier pages.
        bar.removeAllViews()
        for (item in page.eventList) bar.addView(ImageView(this).apply {
            setImageResource(resources.getIdentifier(item.icon.removePrefix("m:"), "mipmap", packageName))
            // Only funt values starting with "page:" do anything; the text after that prefix goes
            // to whichever page is current at tap time.
            setOnClickListener { if (item.funt.startsWith("page:")) cur()?.sendSign(item.funt.removePrefix("page:")) }
        }, resources.getDimensionPixelSize(R.dimen.navHeight), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun getWindowFt(): WindowFt? = frame?.getWindow()

    /** 当前页面 */
    fun cur(): Page? = getWindowFt()?.getPage()

    /** 各窗口中标识为 sign 的页面 */
    fun getPage(sign: String): Page? = frame?.windows?.flatMap { it.pages }?.find { it.PAGE_SIGN == sign }

    fun reload() {
        cur()?.onReload()
    }

    /** 全屏模式隐藏状态栏 */
    fun updateFullScreen() {
        ImmersionBar.with(this).hideBar(if (AppInfo.enableFullMode) BarHide.FLAG_HIDE_STATUS_BAR else BarHide.FLAG_SHOW_BAR).init()
    }

    /** 在当前窗口打开页面；没有窗口或 newWindow 时新建窗口 */
    fun addPage(page: Page, newWindow: Boolean = false) {
        hideSearchTips()
        val window = getWindowFt()
        // With newWindow set, a fresh window is made even when one exists; otherwise the page
        // stacks in the current window.
        if (window == null || newWindow) frame?.newWindow(page)
        else window.addPage(page)
        Manager.onPageChange(page)
    }

    fun showSearchTips(keyword: String) {
        findViewById<View>(R.id.searchTipsFrame).visibility = View.VISIBLE
        searchTips.setKeyword(keyword)
    }

    fun hideSearchTips() {
        findViewById<View>(R.id.searchTipsFrame).visibility = View.GONE
        etUrl.clearFocus()
    }

    /** 打开地址栏的输入（网址或搜索，由 Manager.open 分辨）；不像网址的输入存为搜索记录 */
    fun openInput(text: String) {
        if (text.isEmpty()) return
        hideSearchTips()
        // Text with a space, or with neither ':' nor '.', counts as a search: "kotlin list" and
        // "weather" are saved, while "example.com" and "m:home" are not.
        if (text.contains(" ") || !(text.contains(":") || text.contains("."))) {
            // Reusing the row that has the same value refreshes its time instead of adding a
            // duplicate.
            val sql = LitePal.where("value=?", text).findFirst(SearchHistorySql::class.java) ?: SearchHistorySql()
            sql.value = text
            sql.time = System.currentTimeMillis()
            sql.save()
        }
        Manager.open(text)
    }

    /** 选择一个 type 类型的文件：复制到缓存目录（保留文件名）后把路径交给 callback；没选则不回调 */
    fun selectFile(callback: (String) -> Unit, type: String = "*/*") {
        var launcher: ActivityResultLauncher<String>? = null
        // The launcher is declared first so that the result callback can unregister it; each pick
        // registers again under the "selectFile" key.
        launcher = activityResultRegistry.register("selectFile", ActivityResultContracts.GetContent()) { uri ->
            launcher?.unregister()
            // Copying runs off the UI thread; if it throws, runInBackground swallows the error and
            // callback never runs.
            if (uri != null) App.runInBackground {
                // Prefers the provider's display name, then the URI's last path segment, then
                // "file".
                val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
                // Dropping everything up to the last '/' keeps the copy inside the select folder;
                // a later pick with the same name overwrites the earlier copy.
                val file = File(cacheDir, "select/" + name.substringAfterLast('/'))
                file.parentFile?.mkdirs()
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                App.post { callback(file.path) }
            }
        }
        launcher.launch(type)
    }

    /**
     * Back steps out of web fullscreen first, then closes the tips panel; the default handling
     * runs only when Manager.goBack returns false.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 网页视频全屏时先退出全屏（告诉网页的 custom view 回调）
        if (Manager.fullscreenView != null) CloseFullScreenTask(this)
        else if (findViewById<View>(R.id.searchTipsFrame).visibility == View.VISIBLE) hideSearchTips()
        else if (!Manager.goBack()) super.onBackPressed()
    }
}
