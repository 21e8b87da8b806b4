/*
 * Helpers shared by the Robolectric tests: they start BrowserActivity, drain the main looper, find
 * views, and drive the newest dialog through its buttons, single-choice list and input boxes.
 * Nearly every helper ends with idle, so posted UI work has run before the caller asserts. dialog,
 * choose and input always act on the most recently shown dialog, so a test must open the intended
 * dialog right before calling them. waitFor covers work that finishes off the main thread.
 */
package cn.wellalix

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.utils.Configs
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

// 各测试共用的小工具

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** 启动 BrowserActivity；welcome 为 false 时跳过首次打开的欢迎对话框 */
fun launch(welcome: Boolean = false): ActivityController<BrowserActivity> {
    if (!welcome) Configs.set("firstOpen", false)
    // setup() takes the activity through creation to resume, and the extra idle runs whatever
    // those steps posted.
    return Robolectric.buildActivity(BrowserActivity::class.java).setup().also { idle() }
}

fun start(welcome: Boolean = false): BrowserActivity = launch(welcome).get()

// 等后台任务（App.runInBackground）做完
fun waitFor(done: () -> Boolean) {
    // Polls up to 1000 times with 10 ms sleeps, about ten seconds plus idle time, then fails with
    // "timed out".
    repeat(1000) {
        idle()
        // 列表在后台线程载入时读到的可能是中间状态：算作未满足
        if (try { done() } catch (e: Exception) { false }) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun str(id: Int) = App.getString(id)

/** v 及其下所有 cls 类的视图（找到的视图里面不再找） */
fun <T : View> findAll(v: View, cls: Class<T>): List<T> =
    if (cls.isInstance(v)) listOf(cls.cast(v)!!)
    else if (v is ViewGroup) (0 until v.childCount).flatMap { findAll(v.getChildAt(it), cls) } else listOf()

inline fun <reified T : View> find(v: View): T? = findAll(v, T::class.java).firstOrNull()

/** RecyclerView 第 i 行的视图（先量好、排好列表） */
fun row(list: RecyclerView, i: Int): View {
    // The fixed 1080 by 3000 exact measure and layout make the RecyclerView create holders for the
    // rows that fit. A row outside that height has no holder, and the !! throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 3000)
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * Throws if no dialog has been shown or the newest one is not an AlertDialog.
 */
fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** 最后显示的 AlertDialog 的文字 */
fun message() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
    .findViewById<TextView>(android.R.id.message)!!.text.toString()

fun button(which: Int) {
    dialog().getButton(which).performClick()
    idle()
}

fun confirm() = button(DialogInterface.BUTTON_POSITIVE)

/** 在最新的单选菜单中选第 i 项 */
fun choose(i: Int) {
    idle()
    val list = dialog().listView
    // The item view is built fresh by the adapter for position i and passed to performItemClick,
    // which fires the dialog's item listener.
    list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    idle()
}

/** 把最新对话框的输入框依次填上 texts（null 不改）并确定；返回第一个输入框原来的提示 */
fun input(vararg texts: String?): String? {
    idle()
    val edits = findAll(dialog().window!!.decorView, EditText::class.java)
    val hint = edits[0].hint?.toString()
    // zip stops at the shorter list, so extra texts or extra boxes are ignored; a null leaves that
    // box's text as it was.
    edits.zip(texts).forEach { (e, t) -> if (t != null) e.setText(t) }
    confirm()
    return hint
}

/** 显示着的 T 类对话框中最后一个 */
inline fun <reified T : DialogFragment> shown(aty: BrowserActivity): T? =
    aty.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.dialog?.isShowing == true }

/** 在地址栏输入并按回车，返回打开的网页 */
fun type(aty: BrowserActivity, text: String): WebPage {
    aty.etUrl.setText(text)
    // IME_ACTION_GO on the address field loads it as Enter would. The current page must then be a
    // WebPage, or the cast throws.
    aty.etUrl.onEditorAction(EditorInfo.IME_ACTION_GO)
    idle()
    return aty.cur() as WebPage
}

// 内核下的系统 WebView（X5 没有内核时为它里面的 WebView）
fun webView(page: WebPage): WebView = when (val web = page.mWeb) {
    is XWebKt -> web.view as WebView
    else -> web as WebView
}

/**
 * A bare GET request that is never main frame, redirect or gesture, used to feed
 * shouldInterceptRequest directly.
 */
fun request(url: String, headers: Map<String, String> = mapOf()) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = headers
}

/** 本进程中仍打开着 file 的文件描述符数（读 /proc/self/fd） */
fun openHandles(file: java.io.File): Int = java.io.File("/proc/self/fd").listFiles().orEmpty().count {
    // Entries whose path cannot be resolved count as no match. A missing fd directory gives null
    // from listFiles, so the count is 0.
    try { it.canonicalPath == file.canonicalPath } catch (e: Exception) { false }
}
