/*
 * Robolectric tests that drive the browser's ad-blocking screens and AdManager directly. They
 * cover subscribing to rule lists served by a MockWebServer, importing a local rule file through
 * the file chooser, editing, exporting and merging custom rules, the asset-backed whitelist,
 * element hiding after page load, rule parsing and URL matching. Each test starts BrowserActivity
 * and waits for custom rule file 0 to load. blocked asks pUrl whether a request from a given site
 * is stopped and treats any non-null result as blocked. Menu choices are picked by index, so the
 * order of dialog options matters.
 */
package cn.wellalix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.frame.vue.setup.VueSetupAdblock
import cn.wellalix.frame.vue.setup.VueSetupAdblockFileRule
import cn.wellalix.frame.vue.setup.VueSetupAdblockFileRuleEditer
import cn.wellalix.frame.vue.setup.VueSetupBaiAdList
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.utils.Configs
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ad.AdManager
import cn.wellalix.utils.ad.AdUtils
import core.app.data.rule.WhiteListRules
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs on Robolectric's Android framework so that activities and views work in a JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class AdTest {

    private lateinit var aty: BrowserActivity
    /**
     * JUnit makes a new instance per test, so each test gets its own server, and stop shuts it
     * down.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        aty = start()
        // 自定义规则文件在后台加载
        waitFor { AdManager.getAdFile(0) != null }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * The toggle inside row i of a list.
     */
    private fun switch(list: RecyclerView, i: Int) = row(list, i).findViewById<CompoundButton>(R.id.switch1)

    /**
     * Casts the activity's current page, so a tab of any other page type fails here.
     */
    private fun vue() = (aty.cur() as VuePageFt).vue

    /** 设置中的广告拦截界面（:setup/ad） */
    private fun openAdblock(): VueSetupAdblock {
        // Opens the screen by its page address, then idles before reading it.
        Manager.open("m:setup/ad")
        idle()
        return vue() as VueSetupAdblock
    }

    private fun openRuleFiles(): VueSetupAdblockFileRule {
        // Row 4 of the settings list leads to the rule-file screen.
        row(openAdblock().mSetList, 4).performClick()
        idle()
        return vue() as VueSetupAdblockFileRule
    }

    /**
     * The default site is an unrelated news page, so site-specific options apply only when a test
     * passes its own site.
     */
    private fun blocked(url: String, site: String = "https://news.example.org/a.html") = AdManager.pUrl(url, site) != null

    @Test
    fun ruleFileFromUrlIsListedSwitchedEditedUpdatedAndDeleted() {
        // One comment line and three rules; the "(3)" in the name below shows that comment lines
        // aren't counted.
        server.enqueue(MockResponse().setBody("! Title: test\n||ads.example.com^\n||track.example.net^\n/banner/*\n"))
        val screen = openRuleFiles()
        val list = screen.listRule!!
        screen.getBtnAdd()!!.performClick()
        // Option 0 subscribes from a URL, which is then typed into the input dialog.
        choose(0)
        input(server.url("/list/easy.txt").toString())
        waitFor { list.list.size == 1 }
        assertEquals("easy.txt (3)", list.list[0].name)
        // The row id is the AdSubscribeSql id used for the database checks.
        val id = list.list[0].id
        assertTrue(blocked("http://ads.example.com/x.js"))

        // 停用后不再拦截，启用后恢复
        switch(list, 0).performClick()
        assertTrue(LitePal.find(AdSubscribeSql::class.java, id.toLong())!!.stop)
        assertFalse(blocked("http://ads.example.com/x.js"))
        switch(list, 0).performClick()
        assertFalse(LitePal.find(AdSubscribeSql::class.java, id.toLong())!!.stop)
        assertTrue(blocked("http://ads.example.com/x.js"))

        // 编辑器：改一行，关闭时写回文件（注释行留着）并重新加载
        row(list, 0).performClick()
        choose(1)
        // Option 1 opens the rule editor as a dialog. It lists 3 rows, so the comment line is not
        // shown.
        val editer = shown<VueSetupAdblockFileRuleEditer>(aty)!!
        waitFor { editer.listView.list.size == 3 }
        // Loading the rows must leave no handle open on the rule file.
        assertEquals(0, openHandles(File(AppInfo.adRulePath + "easy.txt")))
        // Row 0 is the first rule, and option 0 edits it.
        row(editer.listView, 0).performClick()
        choose(0)
        input("||ads.example.org^")
        editer.dismiss()
        idle()
        val path = AppInfo.adRulePath + "easy.txt"
        // Written back with the comment line kept and without a trailing newline. The old domain
        // is no longer blocked, but the new one is.
        assertEquals("! Title: test\n||ads.example.org^\n||track.example.net^\n/banner/*", File(path).readText())
        assertFalse(blocked("http://ads.example.com/x.js"))
        assertTrue(blocked("http://ads.example.org/x.js"))

        // 更新失败：行不再停在“更新中”
        server.enqueue(MockResponse().setResponseCode(404))
        row(list, 0).performClick()
        choose(0)
        // Waits until the failed update stamps a subscribe time and the row message starts with
        // "上次更新".
        waitFor { LitePal.find(AdSubscribeSql::class.java, id.toLong())!!.subscribeTime > 0 && list.list.getOrNull(0)?.msg?.startsWith("上次更新") == true }
        // 更新成功：文件换成下载的内容，规则数重算
        server.enqueue(MockResponse().setBody("||ads.example.com^\n"))
        // Option 0 on a row updates it from its URL.
        row(list, 0).performClick()
        choose(0)
        waitFor { list.list.getOrNull(0)?.name == "easy.txt (1)" }
        assertTrue(blocked("http://ads.example.com/x.js"))

        row(list, 0).performClick()
        choose(2)
        // Option 2 deletes after confirmation: the row, the file, the in-memory rule file and its
        // blocking all go.
        confirm()
        waitFor { list.list.isEmpty() }
        assertFalse(File(path).exists())
        assertNull(AdManager.getAdFile(id))
        assertFalse(blocked("http://ads.example.com/x.js"))
    }

    @Test
    fun localRuleFileComesThroughTheFileChooser() {
        // Local source placed in the cache directory, for the chooser result to point at.
        val src = File(aty.cacheDir, "mine.txt").apply { writeText("||local.example.com^\n") }
        val screen = openRuleFiles()
        screen.getBtnAdd()!!.performClick()
        choose(1)
        // Option 1 launches a system content picker, and its result is fed back with the source
        // file's Uri.
        val started = shadowOf(aty).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        shadowOf(aty).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(src)))
        waitFor { screen.listRule!!.list.size == 1 }
        assertEquals("mine.txt (1)", screen.listRule!!.list[0].name)
        // A local import keeps no source URL.
        assertEquals("", screen.listRule!!.list[0].url)
        // The file under select/ must have no open handle after import.
        assertEquals(0, openHandles(File(aty.cacheDir, "select/mine.txt")))
        assertTrue(blocked("https://local.example.com/a.png"))
    }

    @Test
    fun customRulesApplyAfterSavingAndCanBeExportedAndMerged() {
        val screen = openAdblock()
        // The custom-rules menu button. Option 0 adds, 1 exports and 3 merges.
        val more = screen.findViewById<View>(R.id.buttonMoreCustom)
        more.performClick()
        choose(0)
        input("||ads.example.com^\$script")
        assertEquals(1, screen.mCustomList.list.size)
        // Each custom rule is stored on its own line, ending in a newline.
        assertEquals("||ads.example.com^\$script\n", File(AdManager.getAdFile(0)!!.path).readText())
        // $script limits the rule to scripts: the .js request is blocked, while the .png and other
        // hosts are not.
        assertTrue(blocked("https://ads.example.com/a.js"))
        assertFalse(blocked("https://ads.example.com/a.png"))
        assertFalse(blocked("https://cdn.example.org/a.js"))

        // 导出到文件（获得存储权限后）
        shadowOf(aty.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        more.performClick()
        choose(1)
        input("out.txt")
        // Export writes the custom rules unchanged under exportPath.
        assertEquals("||ads.example.com^\$script\n", File(AppInfo.exportPath + "out.txt").readText())

        // 合并到规则文件：追加到文件末尾，选清空后自定义规则为空
        assertTrue(AdManager.importFile("base.txt", "", "! base\n||a.example.net^"))
        more.performClick()
        choose(3)
        // The first target offered is expected to be base.txt, and confirming clears the custom
        // rules.
        choose(0)
        confirm()
        assertEquals("! base\n||a.example.net^\n||ads.example.com^\$script\n", File(AppInfo.adRulePath + "base.txt").readText())
        assertTrue(screen.mCustomList.list.isEmpty())
        assertEquals("", File(AdManager.getAdFile(0)!!.path).readText())
        // Still blocked because the rule now lives in base.txt.
        assertTrue(blocked("https://ads.example.com/a.js"))

        // 开关存到设置
        switch(screen.mSetList, 0).performClick()
        // Switch 0 is the global ad-block setting and switch 1 the enLanJieTiShi setting; each is
        // stored as off after one click.
        assertFalse(AppInfo.adBlock)
        switch(screen.mSetList, 1).performClick()
        assertFalse(Configs.get("enLanJieTiShi", true))
    }

    @Test
    fun adRuleValueIsInstalledAsACustomRuleAndOnlyIntoTheCustomFile() {
        // 带 #AD# 前缀的内容：规则加到自定义规则
        ExtendUtils.installFromValue("#AD#||ads.example.com^")
        assertEquals("||ads.example.com^\n", File(AdManager.getAdFile(0)!!.path).readText())
        assertTrue(blocked("https://ads.example.com/a.js"))

        // 启动时订阅文件先于自定义规则文件载入：自定义规则不写进订阅文件，列表为空时也不出错
        assertTrue(AdManager.importFile("sub.txt", "", "||a.example.net^"))
        // Takes the custom file out of the list, as at startup before it loads. putCustom must
        // then leave sub.txt untouched.
        AdManager.ruleFileList.remove(AdManager.getAdFile(0))
        AdManager.putCustom("||late.example.com^")
        assertEquals("||a.example.net^", File(AppInfo.adRulePath + "sub.txt").readText())
        AdManager.ruleFileList.clear()
        // With no rule files at all, putCustom must return without throwing.
        AdManager.putCustom("||late.example.com^")
    }

    @Test
    fun whitelistRowsAreTheAssetDomainsAndTheirSwitchIsStored() {
        // A rule that would block on any site, to show the whitelist lifting it.
        AdManager.getAdFile(0)!!.put("||ads.example.com^")
        // Row 5 opens the whitelist screen.
        row(openAdblock().mSetList, 5).performClick()
        idle()
        val list = (vue() as VueSetupBaiAdList).listRule!!
        // Seven rows, one for each domain row in the asset, with alipay.com first and switched on.
        waitFor { list.list.size == 7 }
        assertEquals("alipay.com", list.list[0].name)
        assertTrue(list.list[0].isSelected)
        // m.alipay.com is a subdomain of a whitelisted row, so the rule doesn't apply there.
        assertFalse(blocked("https://ads.example.com/a.js", "https://m.alipay.com/pay"))

        switch(list, 0).performClick()
        // Turning row 0 off stores it through WhiteListRules and restores blocking on that site.
        assertTrue(WhiteListRules.isStop(0))
        assertTrue(blocked("https://ads.example.com/a.js", "https://m.alipay.com/pay"))
        switch(list, 0).performClick()
        assertFalse(WhiteListRules.isStop(0))
    }

    @Test
    fun elementRulesAreHiddenWhenAPageFinishesButNotOnAWhitelistedSite() {
        // A generic element-hiding rule for every site.
        AdManager.getAdFile(0)!!.put("##.banner")
        // 页面加载完成（完成时的地址带 #done）后页面执行过的最后一段脚本
        fun finish(url: String): String? {
            val page = type(aty, url)
            val web = webView(page)
            // Reports the page as finished at a "#done" address, then waits until the page records
            // that address.
            shadowOf(web).webViewClient.onPageFinished(web, "$url#done")
            waitFor { page.PAGE_URL == "$url#done" }
            return shadowOf(web).lastEvaluatedJavascript
        }
        // A normal site gets CSS that hides .banner, while a whitelisted site gets no script run
        // at all.
        assertTrue(finish("https://www.example.org/")!!.contains(".banner{display:none!important}"))
        assertNull(finish("https://m.alipay.com/"))
    }

    @Test
    fun parserKeysOptionsAndUnsupportedRules() {
        // Comments, list headers, regex rules, $popup rules and #?# rules are unsupported and
        // parse to null.
        assertNull(AdUtils.parser("! comment", 0))
        assertNull(AdUtils.parser("[Adblock Plus 2.0]", 0))
        assertNull(AdUtils.parser("/ad[0-9]+/", 0))
        assertNull(AdUtils.parser("||a.com^\$popup", 0))
        assertNull(AdUtils.parser("a.com#?#div", 0))

        assertEquals("2", AdUtils.parser("||a.com^\$~script", 0)!!.g)
        val site = AdUtils.parser("/ads/x\$domain=b.com|~c.b.com", 0)!!
        assertEquals("~c.b.com|b.com", site.gn)
        assertEquals(AdUtils.pDomainKey("b.com", true), site.k)

        // getDomainName cuts subdomains down to the registrable name and keeps two-part suffixes
        // such as com.cn.
        assertEquals("a.com", AdUtils.getDomainName("https://www.a.com/x"))
        assertEquals("a.com.cn", AdUtils.getDomainName("http://news.a.com.cn"))
        assertEquals("3", AdUtils.parserUrlRule("https://a.com/p/x.PNG?y=1").ftype)
    }

    @Test
    fun pUrlMatchesByDomainPositionAndOptions() {
        val custom = AdManager.getAdFile(0)!!
        // Covers the domain anchor ||, the start anchor |, the end anchor |, the wildcard *,
        // $third-party, $image with domain=, an @@ exception and an element rule.
        listOf(
            "||ads.example.com^", "|https://track.example.net/", "/pixel.gif|", "/banner/*",
            "||cdn.example.org/ad\$third-party", "||img.example.org^\$image,domain=site.example.com",
            "@@||ads.example.com/ok/", "example.org##.ad"
        ).forEach { custom.put(it) }

        assertTrue(blocked("https://sub.ads.example.com/x.js"))
        // || matches the domain and its subdomains only, not a host that merely starts with it.
        assertFalse(blocked("https://ads.example.com.evil.org/x.js"))
        assertTrue(blocked("https://track.example.net/t?a=1"))
        assertTrue(blocked("http://any.example.io/p/pixel.gif"))
        assertTrue(blocked("http://any.example.io/banner/1.jpg"))
        // 白名单规则 @@ 先于屏蔽规则
        assertFalse(blocked("https://ads.example.com/ok/x.js"))
        // 后面规则文件中的白名单也放行前面文件屏蔽的网址
        assertTrue(AdManager.importFile("ok.txt", "", "@@||track.example.net/ok/"))
        assertFalse(blocked("https://track.example.net/ok/t"))
        assertTrue(blocked("https://track.example.net/t?a=1"))
        // $third-party：同站请求放行
        assertTrue(blocked("https://cdn.example.org/ad/1.js", "https://news.example.com/"))
        assertFalse(blocked("https://cdn.example.org/ad/1.js", "https://www.example.org/"))
        // $image,domain=：只在该网站、只拦图片
        assertTrue(blocked("https://img.example.org/a.png", "https://site.example.com/"))
        assertFalse(blocked("https://img.example.org/a.js", "https://site.example.com/"))
        assertFalse(blocked("https://img.example.org/a.png", "https://other.example.net/"))
        // 网址或网站解析不出主机时不拦截
        assertFalse(blocked("https://ads.example.com/x.js", ""))
        assertFalse(blocked("ads", "https://news.example.org/"))
        // pElemList returns the element rule for a site under example.org, with its selector.
        assertEquals(".ad", AdManager.pElemList("https://www.example.org/")!!.single().selector)

        // del takes a parsed rule and removes it both from memory and from the file.
        custom.del(AdUtils.parser("||ads.example.com^", 0)!!)
        assertFalse(blocked("https://sub.ads.example.com/x.js"))
        assertFalse(File(custom.path).readText().lines().contains("||ads.example.com^"))
    }
}
