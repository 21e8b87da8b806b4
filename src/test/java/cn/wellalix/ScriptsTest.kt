/*
 * Robolectric tests for userscripts: adding, editing and deleting them from the settings screen,
 * injecting them into a WebView, importing them from a file, a URL or a link, and parsing and
 * rewriting their headers. A MockWebServer hands out queued responses in order and is shut down
 * after every test. The shared sample code has a header named Demo, matches example.com subdomains
 * and runs at document-end. Helpers open the script screen either as a page or as a dialog, paste
 * code through the add menu, and fake a page load up to 30% progress so that auto-injection runs.
 */
package cn.wellalix

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import cn.wellalix.activity.BrowserActivity
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.DiaVueFragment
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.frame.vue.setup.VueSetupScript
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.page.local.ScriptErLpage
import cn.wellalix.utils.Configs
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScriptsTest {

    private lateinit var aty: BrowserActivity
    /**
     * JUnit builds a new instance per test, so each test gets a fresh server that stop() shuts
     * down.
     */
    private val server = MockWebServer()

    private val code = "// ==UserScript==\n// @name Demo\n// @version 1.0\n// @match *://*.example.com/*\n" +
            "// @run-at document-end\n// ==/UserScript==\ndocument.title='demo';\n"

    @Before
    fun setUp() {
        aty = start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * vue() is the view of the current page, or null when it has none.
     */
    private fun vue() = (aty.cur() as VuePageFt).vue

    /** 设置中的“脚本”一行（:setup/jb，不窗口化时为页面） */
    private fun openScripts(): VueSetupScript {
        Manager.open("m:setup")
        idle()
        val list = find<EdListView>(vue()!!)!!
        // The row is found by its label, not a fixed index, so a change in the order of the
        // settings rows does not break the helper.
        row(list, list.list.indexOfFirst { it.name == aty.getString(R.string.script_setup) }).performClick()
        idle()
        return vue() as VueSetupScript
    }

    /** 窗口化时菜单的“脚本”（:setup/jb）在对话框中打开 */
    private fun openScriptsDialog(): DiaVueFragment {
        // isDialogMode is global and stays on for the rest of the test.
        AppInfo.isDialogMode = true
        Manager.open(":setup/jb")
        idle()
        return shown<DiaVueFragment>(aty)!!
    }

    private fun paste(screen: VueSetupScript, text: String) {
        // Add-menu entry 2 takes pasted text, which input() fills in and submits.
        screen.getBtnAdd()!!.performClick()
        choose(2)
        input(text)
    }

    // 页面加载到 30%：自动注入网址匹配的脚本
    private fun load(web: WebView, url: String) {
        web.loadUrl(url)
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        // Per the comment above, 30% is the progress at which matching scripts are injected;
        // onPageStarted comes first so the page knows the new url.
        shadowOf(web).webChromeClient.onProgressChanged(web, 30)
        idle()
    }

    @Test
    fun pastedScriptIsListedEditedAndDeleted() {
        val screen = openScripts()
        val list = screen.root
        paste(screen, code)
        waitFor { list.list.size == 1 }
        assertEquals("Demo", list.list[0].name)
        // The row message is the match list followed by two spaces.
        assertEquals("*://*.example.com/*  ", list.list[0].msg)
        val path = AppInfo.scriptPath + "Demo.js"
        assertTrue(File(path).exists())

        // 菜单“编辑”：编辑器读出文件，改 @match 后保存回原文件
        row(list, 0).performClick()
        choose(1)
        val editer = vue() as ScriptErLpage
        // The editor is reached through the m:script route, with the file path as a query.
        assertEquals("m:script?file=$path", aty.cur()!!.PAGE_URL)
        assertEquals("Demo", editer.mTitle.text.toString())
        assertEquals("*://*.example.com/*\n", editer.mMatch.text.toString())
        assertEquals("document-end", editer.mRunat.text.toString())
        // Only @match changes; the save must keep @version and the body exactly.
        editer.mMatch.setText("https://example.org/*\n")
        editer.findViewById<View>(R.id.buttonSave).performClick()
        idle()
        assertEquals(aty.getString(R.string.saveComplete), ShadowToast.getTextOfLatestToast())
        val text = File(path).readText()
        assertTrue(text.contains("// @match https://example.org/*\n") && !text.contains("example.com"))
        assertTrue(text.contains("// @version 1.0\n") && text.endsWith("document.title='demo';\n"))
        // The in-memory entry is updated along with the file.
        assertEquals(listOf("https://example.org/*"), ScriptUtils.scripts.single().match)

        // 在设置页面中注入：当前页不是网页
        Manager.goBack()
        idle()
        val again = vue() as VueSetupScript
        // 返回时列表重新读取
        waitFor { again.root.list.getOrNull(0)?.msg == "https://example.org/*  " }
        // Long-press injects, but the current page is the settings page, so a toast asks for a web
        // page instead.
        row(again.root, 0).performLongClick()
        idle()
        assertEquals(aty.getString(R.string.请在网页中运行), ShadowToast.getTextOfLatestToast())

        // 菜单“编辑2”：在输入框中改文件，改动随即生效
        row(again.root, 0).performClick()
        choose(2)
        // The dialog shows the current file text, and openHandles of 0 shows the file is not held
        // open during the edit.
        assertEquals(text, find<EditText>(dialog().window!!.decorView)!!.text.toString())
        assertEquals(0, openHandles(File(path)))
        input(code.replace("'demo'", "'v2'"))
        // Submitting rewrites the file and reloads the script in memory at once.
        assertTrue(ScriptUtils.scripts.single().code.endsWith("document.title='v2';\n"))

        // 菜单“删除”
        row(again.root, 0).performClick()
        // Menu entry 3 deletes the file and the entry once confirmed.
        choose(3)
        confirm()
        waitFor { again.root.list.isEmpty() }
        assertFalse(File(path).exists())
        assertTrue(ScriptUtils.scripts.isEmpty())
    }

    @Test
    fun scriptIsInjectedNowAndAutoInjectedOnlyWhenSwitchedOn() {
        // createScript adds the parsed script to ScriptUtils.scripts; its result callback is
        // ignored here.
        ScriptUtils.createScript(code) {}
        val item = ScriptUtils.scripts.single()
        val web = webView(type(aty, "http://www.example.com/a"))

        // 脚本列表在对话框中：长按注入当前网页，对话框随之关闭
        var dia = openScriptsDialog()
        var screen = dia.pageView as VueSetupScript
        waitFor { screen.root.list.size == 1 }
        row(screen.root, 0).performLongClick()
        idle()
        assertEquals(item.code, shadowOf(web).lastEvaluatedJavascript)
        // Injecting also closes the dialog that lists the scripts.
        assertFalse(dia.isAdded)

        // 菜单“注入”也一样
        dia = openScriptsDialog()
        screen = dia.pageView as VueSetupScript
        waitFor { screen.root.list.size == 1 }
        // Evaluating "mark" first means the next check passes only if a new injection took place.
        web.evaluateJavascript("mark", null)
        row(screen.root, 0).performClick()
        choose(0)
        assertEquals(item.code, shadowOf(web).lastEvaluatedJavascript)
        assertFalse(dia.isAdded)

        // 关闭自动注入：匹配的网页不再注入
        screen = openScriptsDialog().pageView as VueSetupScript
        waitFor { screen.root.list.size == 1 }
        val switch = row(screen.root, 0).findViewById<CompoundButton>(R.id.switch1)
        assertTrue(switch.isChecked)
        switch.performClick()
        // Switching off sets item.stop and stores the "scriptStop:<sign>" flag in Configs.
        assertTrue(item.stop && Configs.get("scriptStop:${item.sign}", false))
        web.evaluateJavascript("mark", null)
        load(web, "http://www.example.com/b")
        // "mark" is still the last script run, so nothing was injected.
        assertEquals("mark", shadowOf(web).lastEvaluatedJavascript)

        switch.performClick()
        assertFalse(Configs.get("scriptStop:${item.sign}", true))
        load(web, "http://www.example.com/c")
        assertEquals(item.code, shadowOf(web).lastEvaluatedJavascript)
        // 网址不匹配时不注入
        web.evaluateJavascript("mark", null)
        // example.net falls outside the example.com pattern, so "mark" stays the last script run.
        load(web, "http://example.net/")
        assertEquals("mark", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun scriptFromFileOrUrlOpensInTheEditorAndLinkInstallOffersTheEditor() {
        // The first response serves the URL import, and the second the link install later.
        server.enqueue(MockResponse().setBody(code))
        server.enqueue(MockResponse().setBody(code.replace("Demo", "Other")))

        // 从文件导入：选出的文件在编辑器中打开，保存为新脚本
        val src = File(aty.cacheDir, "local.js").apply { writeText(code.replace("Demo", "Local")) }
        val screen = openScripts()
        screen.getBtnAdd()!!.performClick()
        choose(3)
        // File import starts an activity for a result, and the test answers it with the local
        // file's Uri.
        val started = shadowOf(aty).nextStartedActivityForResult
        shadowOf(aty).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(src)))
        waitFor { vue() is ScriptErLpage }
        val local = vue() as ScriptErLpage
        assertEquals("Local", local.mTitle.text.toString())
        local.findViewById<View>(R.id.buttonSave).performClick()
        idle()
        // The file takes its name from @name and is saved into scriptPath.
        assertEquals(AppInfo.scriptPath + "Local.js", ScriptUtils.scripts.single().path)
        Manager.goBack()
        idle()

        // 从网址导入：编辑器载入后保存为新脚本
        screen.getBtnAdd()!!.performClick()
        choose(4)
        input(server.url("/demo.user.js").toString())
        val editer = vue() as ScriptErLpage
        // The editor loads the URL's code after opening, so the test waits for the title.
        waitFor { editer.mTitle.text.toString() == "Demo" }
        editer.findViewById<View>(R.id.buttonSave).performClick()
        idle()
        assertEquals(code, File(AppInfo.scriptPath + "Demo.js").readText())
        // Scripts are listed in the order they were added.
        assertEquals(listOf("Local", "Demo"), ScriptUtils.scripts.map { it.name })

        // 链接安装成功后按“编辑”打开编辑器
        ExtendUtils.installScriptCode(server.url("/other.user.js").toString())
        // After a link install, the success dialog's negative button reads "edit".
        waitFor { dialog().getButton(DialogInterface.BUTTON_NEGATIVE)?.text == aty.getString(R.string.edit) }
        button(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("m:script?file=${AppInfo.scriptPath}Other.js", aty.cur()!!.PAGE_URL)
        assertEquals("Other", (vue() as ScriptErLpage).mTitle.text.toString())
    }

    @Test
    fun markedValueInstallsTheMarkedScriptAlone() {
        // 带标识的内容：只安装标识之间的脚本
        ExtendUtils.installFromValue("щ\u0444\u03a6$code\u0444\u03a6")
        waitFor { ScriptUtils.scripts.isNotEmpty() }
        assertEquals(code, File(AppInfo.scriptPath + "Demo.js").readText())
    }

    @Test
    fun headerIsParsedAndRewrittenFromTheForm() {
        // @name "  A b " is trimmed; @include and @match both go into match, in header order.
        val item = ScriptUtils.parse("// ==UserScript==\n// @name  A b \n// @include http://a.example/*\n// @match *://*.b.example/*\n" +
                "// @run-at document-start\n// @require https://cdn.example/x.js\n// @resource css https://cdn.example/a.css\n" +
                "// @grant none\n// ==/UserScript==\nrun();")
        assertEquals("A b", item.name)
        assertEquals(listOf("http://a.example/*", "*://*.b.example/*"), item.match)
        assertEquals("document-start", item.runat)
        assertEquals(listOf("https://cdn.example/x.js"), item.require)
        assertEquals(mapOf("css" to "https://cdn.example/a.css"), item.resource)
        // Code without a header parses to an empty name.
        assertEquals("", ScriptUtils.parse("run();").name)

        // @match：*://*.host 也匹配 host 本身；没有 @match 的脚本在所有网址运行
        ScriptUtils.scripts.add(item)
        ScriptUtils.scripts.add(ScriptUtils.parse("// ==UserScript==\n// @name all\n// ==/UserScript==\n"))
        // getRunScriptList returns the scripts that apply to the url, in list order.
        fun runs(url: String) = WebUtils.getRunScriptList("p", url).map { it.item.name }
        assertEquals(listOf("A b", "all"), runs("http://b.example/x"))
        assertEquals(listOf("A b", "all"), runs("https://www.b.example/"))
        assertEquals(listOf("A b", "all"), runs("http://a.example/"))
        // The @include pattern names the http scheme only, so over https only "all" runs.
        assertEquals(listOf("all"), runs("https://a.example/"))
        // The list is cleared so the later steps start with no scripts.
        ScriptUtils.scripts.clear()

        // 没有名称的代码不能新建
        var ok: Boolean? = null
        // Code without a name is refused, and the callback receives false.
        ScriptUtils.createScript("run();") { ok = it }
        assertEquals(false, ok)

        // 编辑器打开再保存两次：resource 的值不多出空格，头部其它行留着
        ScriptUtils.save(item) { ok = it }
        Manager.open("m:script?file=${item.path}")
        idle()
        // This runs twice, so a save that added spaces to the resource value would fail the second
        // pass.
        repeat(2) {
            val editer = vue() as ScriptErLpage
            assertEquals("css  https://cdn.example/a.css\n", editer.mResource.text.toString())
            editer.findViewById<View>(R.id.buttonSave).performClick()
            Manager.goBack()
            Manager.open("m:script?file=${item.path}")
            idle()
        }
        val saved = ScriptUtils.scripts.single()
        assertEquals(mapOf("css" to "https://cdn.example/a.css"), saved.resource)
        // @grant is not on the form, yet the saved header keeps it.
        assertTrue(File(item.path).readText().contains("// @grant none\n"))
    }
}
