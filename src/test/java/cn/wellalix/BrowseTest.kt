/*
 * Checks the browser activity's web page under Robolectric. Text typed into the address field
 * opens a WebPage on the system WebView or the X5 kernel, and the tests then call the page's
 * WebViewClient and WebChromeClient by hand through the shadow WebView. After each callback the
 * test waits with idle() or waitFor, then checks the address bar, progress bar, page fields,
 * dialogs, permission answers, ad counts, events and window list. AppInfo values such as
 * webviewCore, engineUrl and autoSniffVideo are set before the page that must see them is opened.
 */
package cn.wellalix

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.config.sql.WebsiteSql
import cn.wellalix.dialog.DiaWindow
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.web.MWebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ad.AdManager
import com.tencent.smtt.sdk.QbSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    /**
     * autoSniffVideo is turned on by one test and turned off here, so later tests start without
     * sniffing.
     */
    @After
    fun reset() {
        AppInfo.autoSniffVideo = false
    }

    /** 加载、标题、进度、完成：地址栏和进度条跟着页面 */
    private fun loadAndFollow(aty: BrowserActivity, page: WebPage) {
        // Right after typing, the URL is loaded and shown in the address bar, and the progress bar
        // already reads 20 before any callback.
        val web = webView(page)
        assertEquals("http://example.com/a", shadowOf(web).lastLoadedUrl)
        assertEquals("http://example.com/a", aty.etUrl.text.toString())
        assertEquals(20, aty.progressBar.progress)

        // Reported progress 50 shows as 60, ten ahead; at 100 the page's progress is 100 and the
        // bar is hidden.
        shadowOf(web).webViewClient.onPageStarted(web, "http://example.com/a", null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 50)
        idle()
        assertEquals(60, aty.progressBar.progress)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Example")
        idle()
        assertEquals("Example", page.PAGE_NAME)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        idle()
        assertEquals(100, page.PAGE_PROGRESS)
        assertFalse(aty.progressBar.isShown)

        // 完成时页面地址换成最终地址（如重定向后）
        shadowOf(web).webViewClient.onPageFinished(web, "http://example.com/b")
        // A finish on another URL replaces PAGE_URL and the address text; waitFor polls until
        // PAGE_URL has changed.
        waitFor { page.PAGE_URL == "http://example.com/b" }
        assertEquals("http://example.com/b", aty.etUrl.text.toString())
    }

    /**
     * The default core gives an MWebKt page.
     */
    @Test
    fun addressFieldOpensWebPageOnSystemKernel() {
        val aty = start()
        val page = type(aty, "example.com/a")
        assertTrue(page.mWeb is MWebKt)
        loadAndFollow(aty, page)
    }

    @Test
    fun addressFieldOpensWebPageOnX5() {
        // The X5 settings are passed before the activity starts, and webviewCore 1 selects the X5
        // kernel, giving an XWebKt page.
        QbSdk.initTbsSettings(hashMapOf<String, Any>(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD to "false"))
        AppInfo.webviewCore = 1
        val aty = start()
        val page = type(aty, "example.com/a")
        assertTrue(page.mWeb is XWebKt)
        loadAndFollow(aty, page)
    }

    /**
     * A WebsiteSql row for one host turns JavaScript off only for that host's pages. The next page
     * on another host has it on again, so the setting does not carry over between pages.
     */
    @Test
    fun siteSettingReachesWebViewOnLoad() {
        WebsiteSql().apply {
            host = "nojs.example.com"
            disableJavascript = true
        }.save()
        val aty = start()
        assertFalse(webView(type(aty, "http://nojs.example.com/")).settings.javaScriptEnabled)
        assertTrue(webView(type(aty, "http://other.example.com/")).settings.javaScriptEnabled)
    }

    @Test
    fun jsConfirmIsAnsweredThroughItsDialog() {
        val aty = start()
        val web = webView(type(aty, "example.com"))
        var answered: Boolean? = null
        // The JsResult lambda records the answer. onJsConfirm must return true, and confirm() must
        // answer true and close the dialog.
        val result = JsResult { answered = it.result }
        assertTrue(shadowOf(web).webChromeClient.onJsConfirm(web, "http://example.com/", "Leave?", result))
        idle()
        val dialog = dialog()
        confirm()
        assertEquals(true, answered)
        assertFalse(dialog.isShowing)
    }

    /**
     * On X5 the alert stays unanswered while its dialog shows the message; only confirm() answers
     * true.
     */
    @Test
    fun x5AlertReturnsWhenItsDialogCloses() {
        QbSdk.initTbsSettings(hashMapOf<String, Any>(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD to "false"))
        AppInfo.webviewCore = 1
        val aty = start()
        val web = webView(type(aty, "example.com"))
        var answered: Boolean? = null
        assertTrue(shadowOf(web).webChromeClient.onJsAlert(web, "http://example.com/", "Saved", JsResult { answered = it.result }))
        idle()
        assertNull(answered)
        assertEquals("Saved", message())
        confirm()
        assertEquals(true, answered)
    }

    /** 拒绝系统权限申请（Pw）的最后一次请求 */
    private fun refusePermission(aty: BrowserActivity) {
        // Answers the activity's last permission request with PERMISSION_DENIED for each
        // permission, sized to the request.
        val req = shadowOf(aty).lastRequestedPermission
        @Suppress("DEPRECATION")
        aty.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
    }

    @Test
    fun refusedFileLocationAndMediaRequestsAnswerThePage() {
        val aty = start()
        val web = webView(type(aty, "http://example.com/"))
        val chrome = shadowOf(web).webChromeClient

        // 拒绝存储权限：选择文件得到 null
        var files: Array<Uri>? = arrayOf()
        // files starts as an empty array, so assertNull shows the callback was called with null.
        // The chooser first asks for WRITE_EXTERNAL_STORAGE.
        assertTrue(chrome.onShowFileChooser(web, ValueCallback { files = it }, null))
        idle()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(aty).lastRequestedPermission.requestedPermissions.single())
        refusePermission(aty)
        assertNull(files)

        // 拒绝网页的定位请求；已允许的网站而应用没有定位权限时也拒绝，且不记住
        val answers = mutableListOf<Pair<Boolean, Boolean>>()
        // Each answer is recorded as (allow, retain). Refusing the prompt gives false to true, so
        // the refusal is kept. A site saved as allowed in WeizhiRecoredSql still gets false to
        // false when the app's own location permission is refused.
        val callback = GeolocationPermissions.Callback { _, allow, retain -> answers.add(allow to retain) }
        chrome.onGeolocationPermissionsShowPrompt("http://maps.example.com/", callback)
        idle()
        button(DialogInterface.BUTTON_NEGATIVE)
        WeizhiRecoredSql("Map", "http://map2.example.com/", true).save()
        chrome.onGeolocationPermissionsShowPrompt("http://map2.example.com/", callback)
        idle()
        refusePermission(aty)
        assertEquals(listOf(false to true, false to false), answers)

        // 摄像头、麦克风：都允许时授予，拒绝其中一项时拒绝整个请求
        for (allowAudio in listOf(true, false)) {
            var answer: List<String>? = null
            // Each request asks for video and audio. confirm() answers the first prompt and the
            // button answers the second, so two yeses grant both resources and a single no denies
            // the whole request.
            chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse("http://example.com/")
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<out String>) { answer = resources.toList() }
                override fun deny() { answer = listOf("deny") }
            })
            idle()
            confirm()
            button(if (allowAudio) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE)
            assertEquals(if (allowAudio) listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE) else listOf("deny"), answer)
        }
    }

    @Test
    fun adResourceIsBlockedEmptyAndCounted() {
        val aty = start()
        // Waits for the rule files before adding the custom rule.
        waitFor { AdManager.ruleFileList.isNotEmpty() }
        AdManager.putCustom("||ads.example.net^")
        val page = type(aty, "http://news.example.com/")
        val web = webView(page)
        val client = shadowOf(web).webViewClient

        // The matching ad request gets a non-null response with null data; it is counted in
        // PAGE_AD_SIZE and listed by getAdblockList.
        val blocked = client.shouldInterceptRequest(web, request("http://ads.example.net/banner.js"))
        assertNotNull(blocked)
        assertNull(blocked!!.data)
        assertEquals(1, page.PAGE_AD_SIZE)
        assertEquals("http://ads.example.net/banner.js", page.getAdblockList()!![0].url)

        // A request that matches no rule returns null, so the WebView loads it itself; the count
        // stays at 1 and the URL is appended to webData.resList.
        assertNull(client.shouldInterceptRequest(web, request("http://news.example.com/app.js")))
        assertEquals(1, page.PAGE_AD_SIZE)
        assertEquals("http://news.example.com/app.js", page.mWeb!!.webData.resList.last().url)
    }

    @Test
    fun textThatIsNoUrlIsSearchedWithTheEngine() {
        AppInfo.engineUrl = "https://search.example/?q=%s"
        val aty = start()
        assertEquals("https://search.example/?q=hello+world", shadowOf(webView(type(aty, "hello world"))).lastLoadedUrl)
        assertEquals("hello world", aty.etUrl.text.toString())
        assertEquals("https://search.example/?q=readme.txt2", shadowOf(webView(type(aty, "readme.txt2"))).lastLoadedUrl)
        assertEquals("https://example.com/x?y=1", shadowOf(webView(type(aty, "https://example.com/x?y=1"))).lastLoadedUrl)
        assertEquals("http://sub.example.org:8080/p", shadowOf(webView(type(aty, "sub.example.org:8080/p"))).lastLoadedUrl)
    }

    @Test
    fun audioIsNotSniffedAsVideo() {
        // With sniffing on, an .mp3 URL with a query adds one VIDEOS event and keeps the page
        // current instead of opening a video page.
        AppInfo.autoSniffVideo = true
        val aty = start()
        val page = type(aty, "http://music.example.com/")
        val web = webView(page)
        val client = shadowOf(web).webViewClient

        client.shouldInterceptRequest(web, request("http://music.example.com/song.mp3?t=1"))
        idle()
        assertSame(page, aty.cur())
        assertEquals("VIDEOS", page.eventList.single().sign)

        // 新的加载清掉事件，视频资源在视频页中打开
        client.onPageStarted(web, "http://music.example.com/", null)
        // An .MP4 URL in capitals still counts as video and opens a VideoPage with that URL.
        client.shouldInterceptRequest(web, request("http://cdn.example.com/clip.MP4"))
        idle()
        assertEquals("http://cdn.example.com/clip.MP4", (aty.cur() as VideoPage).videoSql.url)
    }

    /**
     * Back while a web video is full screen calls the custom view's callback and clears
     * Manager.fullscreenView, but leaves the page current and does not finish the activity.
     */
    @Test
    fun backLeavesAFullScreenWebVideoAndKeepsThePage() {
        val aty = start()
        val page = type(aty, "http://example.com/")
        var hidden = false
        shadowOf(webView(page)).webChromeClient.onShowCustomView(View(aty)) { hidden = true }
        idle()
        aty.onBackPressed()
        idle()
        assertTrue(hidden)
        assertNull(Manager.fullscreenView)
        assertSame(page, aty.cur())
        assertFalse(aty.isFinishing)
    }

    @Test
    fun progressIsShownTenAheadAndEveryStepCounts() {
        val aty = start()
        val page = type(aty, "example.com")
        val web = webView(page)
        // Each pair is reported progress and shown value: 50 gives 60, 70 gives 80, 90 gives 100,
        // and 91 is capped at 100. Page and bar must agree.
        for ((progress, shown) in listOf(50 to 60, 70 to 80, 90 to 100, 91 to 100)) {
            shadowOf(web).webChromeClient.onProgressChanged(web, progress)
            idle()
            assertEquals(shown, page.PAGE_PROGRESS)
            assertEquals(shown, aty.progressBar.progress)
        }
    }

    @Test
    fun stateScriptFlagIsResetWhenALoadJumpsTo100() {
        QbSdk.initTbsSettings(hashMapOf<String, Any>(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD to "false"))
        val aty = start()
        // The core is switched between pages of one activity, so each page must pick up the core
        // current when it opens. For both cores, a jump from 10 to 100 must leave isPutStateScript
        // false.
        for (core in 0..1) {
            AppInfo.webviewCore = core
            val page = type(aty, "http://example.com/$core")
            assertEquals(core == 1, page.mWeb is XWebKt)
            val web = webView(page)
            shadowOf(web).webChromeClient.onProgressChanged(web, 10)
            shadowOf(web).webChromeClient.onProgressChanged(web, 100)
            idle()
            assertFalse(page.mWeb!!.webData.isPutStateScript)
        }
    }

    @Test
    fun pageAskingForNewWindowGetsOneListedInWindowsDialog() {
        val aty = start()
        val first = type(aty, "http://example.com/a")
        val web = webView(first)
        val transport = web.WebViewTransport()
        // onCreateWindow gets a message holding a WebViewTransport; the new WebPage's WebView must
        // be set into it, and the window list holds first and then second.
        assertTrue(shadowOf(web).webChromeClient.onCreateWindow(web, false, true, Handler(Looper.getMainLooper()).obtainMessage(0, transport)))
        idle()
        val second = aty.cur() as WebPage
        assertSame(webView(second), transport.webView)
        assertEquals(listOf(first, second), aty.frame!!.windows.map { it.getPage() })

        aty.findViewById<View>(R.id.navWindow).performClick()
        idle()
        // waitFor polls until both windows are listed in DiaWindow; the first row shows its URL as
        // msg, and the current second one is selected.
        val dia = shown<DiaWindow>(aty)!!
        waitFor { dia.mList.list.size == 2 }
        assertEquals("http://example.com/a", dia.mList.list[0].msg)
        assertTrue(dia.mList.list[1].isSelected)
    }

    @Test
    fun backThenForwardReturnsToThePageGoneBackFrom() {
        val aty = start()
        val first = type(aty, "http://example.com/a")
        val second = type(aty, "http://example.com/b")
        // navBack makes first current and pauses second. navForward returns to the same second
        // instance, resumes it and puts its URL back in the address bar.
        aty.findViewById<View>(R.id.navBack).performClick()
        idle()
        assertSame(first, aty.cur())
        assertFalse(second.isResumed)
        aty.findViewById<View>(R.id.navForward).performClick()
        idle()
        assertSame(second, aty.cur())
        assertTrue(second.isResumed)
        assertEquals("http://example.com/b", aty.etUrl.text.toString())
    }
}
