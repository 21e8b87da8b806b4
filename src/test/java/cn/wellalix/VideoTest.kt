/*
 * Robolectric tests for the video page and its players. They cover links opened through Manager,
 * the DfPlayer's speed, seek and bookmark handling, background play, link parsing in
 * VideoParserVue web views, the floating player, play modes that hand the link to other apps,
 * ButterKnife unbinding, and gestures on a fullscreen web video. Each test launches
 * BrowserActivity through its own start. close runs after every test, so no floating player or
 * mock server outlives its test.
 */
package cn.wellalix

import android.content.ClipboardManager
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.config.type.State
import cn.nr19.u.view.list.BaseListView
import cn.wellalix.frame.view.WebwebVideoView
import cn.wellalix.frame.vue.videoplayer.OnVideoUrlAction
import cn.wellalix.frame.vue.videoplayer.ParseContext
import cn.wellalix.frame.vue.VueBookmark
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.widget.VideoParserVue
import butterknife.ButterKnife
import com.dueeeke.videoplayer.player.VideoView
import common.base.player.DfPlayer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    /**
     * Kept so tests can pause and resume the activity while checking background play.
     */
    private lateinit var controller: ActivityController<BrowserActivity>
    private lateinit var aty: BrowserActivity
    /**
     * Set only by the parsing test; close skips it when null.
     */
    private var server: MockWebServer? = null

    @After
    fun close() {
        // FloatPlayerUtils.player is reached without going through a page, so it is closed
        // explicitly and the looper idled after each test.
        FloatPlayerUtils.close()
        idle()
        server?.shutdown()
    }

    private fun start() {
        controller = launch()
        aty = controller.get()
    }

    private fun openVideo(url: String): VideoPage {
        // Opens the link with a referring page address, and the result must become the current
        // page as a VideoPage.
        Manager.open(url, "http://site.example.com/show")
        idle()
        return aty.cur() as VideoPage
    }

    /**
     * The player is the first child of frameDf; in modes that leave frameDf empty this throws.
     */
    private fun player(page: VideoPage) = page.frameDf.getChildAt(0) as DfPlayer

    private fun click(page: VideoPage, id: Int) = click(page.view!!.findViewById(id))

    private fun click(v: View) {
        v.performClick()
        idle()
    }

    @Test
    fun sniffedVideoPlaysWithSpeedAndBookmarkThenReopensWhereItStopped() {
        start()
        val page = openVideo("http://cdn.example.com/v/ep1.m3u8")
        val player = player(page)
        assertEquals("http://cdn.example.com/v/ep1.m3u8", player.url)
        assertTrue(player.isPlaying)
        assertEquals("http://cdn.example.com/v/ep1.m3u8", page.ttItemCode.text.toString())

        // 倍速菜单标出当前倍速，选中的倍速交给播放器并保存
        click(page.btnSpeed)
        // The speed menu checks position 1 as the current speed. Position 3 is 1.5, stored in
        // AppInfo as the string "1.5" and shown on the button.
        assertEquals(1, dialog().listView.checkedItemPosition)
        choose(3)
        assertEquals(1.5f, player.speed)
        assertEquals("1.5", AppInfo.videoSpeed)
        assertEquals("倍速：1.5", page.btnSpeed.text.toString())

        // 拖动进度条：播放位置记入视频记录
        player.duration = 600000
        val seek = player.controller.defaultVue.seekProgress
        seek.progress = 500
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(300000L, player.currentPosition)
        assertEquals(300000L, page.videoSql.curPlayProgress)

        click(page.ttBookmark)
        assertEquals("已收藏", page.ttBookmark.text.toString())
        // The bookmark is looked up by its type column and must hold the video URL.
        val bookmark = LitePal.where("type=?", "8").findFirst(Bookmark::class.java)
        assertEquals("http://cdn.example.com/v/ep1.m3u8", bookmark.url)

        // 离开页面时保存；在书签的视频目录中点它，从记下的位置继续
        Manager.goBack()
        idle()
        // The bookmark's value is the sign that links it to its VideoSql record, which holds the
        // position saved on leaving the page.
        assertEquals(300000L, LitePal.where("sign=?", bookmark.value).findFirst(VideoSql::class.java).curPlayProgress)
        // The bookmark list fills asynchronously, so each step waits for the named row before
        // clicking it.
        fun openRow(name: String) {
            val list = ((aty.cur() as VuePageFt).vue as VueBookmark).listView as BaseListView<*>
            waitFor { list.list.any { it.name == name } }
            row(list, list.list.indexOfFirst { it.name == name }).performClick()
            idle()
        }
        Manager.open("m:bookmark")
        idle()
        openRow(aty.getString(R.string.local_video))
        openRow(bookmark.name)
        val again = aty.cur() as VideoPage
        // Reopening restores the saved position and the bookmark state, and reuses the one
        // VideoSql record rather than adding another.
        assertEquals(300000L, player(again).currentPosition)
        assertEquals("已收藏", again.ttBookmark.text.toString())
        assertEquals(1, LitePal.findAll(VideoSql::class.java).size)
    }

    @Test
    fun aSniffedVideoShowsABarButtonThatOpensItInTheVideoPage() {
        start()
        val web = webView(type(aty, "http://site.example.com/show"))
        val client = shadowOf(web).webViewClient
        val bar = aty.findViewById<ViewGroup>(R.id.eventBar)
        // Passing an mp4 request through the page's WebViewClient counts as sniffing a video: an
        // image button appears as the first child of eventBar.
        client.shouldInterceptRequest(web, request("http://cdn.example.com/v/ep1.mp4"))
        idle()
        assertNotNull((bar.getChildAt(0) as ImageView).drawable)
        click(bar.getChildAt(0))
        // The video page does not appear right after idle, so the test waits for it.
        waitFor { aty.cur() is VideoPage }
        assertEquals("http://cdn.example.com/v/ep1.mp4", player(aty.cur() as VideoPage).url)

        // 网页重新加载时事件清空，按钮随之消失
        Manager.goBack()
        idle()
        // onPageStarted for the same address clears the events and so empties the bar.
        client.onPageStarted(web, "http://site.example.com/show", null)
        idle()
        assertEquals(0, bar.childCount)
    }

    @Test
    fun copyTheLinkAndPlayInTheBackground() {
        start()
        val page = openVideo("http://cdn.example.com/v/ep1.mp4")
        val player = player(page)
        click(page.ttItemCode)
        // Tapping the link code opens a dialog whose confirm button copies the URL to the
        // clipboard.
        confirm()
        assertEquals("http://cdn.example.com/v/ep1.mp4", aty.getSystemService(ClipboardManager::class.java).text.toString())

        // 后台播放开启时离开界面继续播放；关闭时暂停，回来时继续
        click(page.btn后台)
        controller.pause()
        assertTrue(player.isPlaying)
        controller.resume()
        click(page.btn后台)
        controller.pause()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        controller.resume()
        assertTrue(player.isPlaying)
    }

    @Test
    fun aSourceThatNeedsParsingGetsItsLinksFromTheParser() {
        // The server answers /show.html with a page of three links. c.mp4 answers as text/html,
        // and every other path, a.mp4 and b.mp4 included, answers as video/mp4.
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when (request.path) {
                    "/show.html" -> MockResponse().setBody("<video src=\"/a.mp4\"></video><video src=\"/b.mp4\"></video><a href=\"/c.mp4\">")
                    "/c.mp4" -> MockResponse().setHeader("Content-Type", "text/html")
                    else -> MockResponse().setHeader("Content-Type", "video/mp4")
                }
            }
        }
        val pageUrl = server!!.url("/show.html").toString()
        start()
        // Adding the page with the server's page URL makes a VideoParserVue in frameWebParser load
        // that address.
        aty.addPage(VideoPage.newInstance("剧集", pageUrl, true))
        idle()
        val page = aty.cur() as VideoPage
        val parser = page.frameWebParser.getChildAt(0) as VideoParserVue
        assertEquals(pageUrl, shadowOf(parser).lastLoadedUrl)

        // 网页引擎：取网页，请求其中的资源；类型不是视频的链接（c.mp4）不列出
        val html = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(pageUrl).build()).execute().body()!!.string()
        val client = shadowOf(parser).webViewClient
        Regex("(src|href)=\"([^\"]+)\"").findAll(html).forEachIndexed { i, src ->
            client.shouldInterceptRequest(parser, request(server!!.url(src.groupValues[2]).toString(), mapOf("Referer" to "http://site.example.com/")))
            // The count of i + 2 is the HTML fetch plus one check per link fed so far, so after
            // the first link the count is 2. Each link's check thus finishes before the next is
            // fed.
            waitFor { server!!.requestCount == i + 2 }
        }
        // Only the two video/mp4 links get listed. After a short pause, all results sit under the
        // single sign 0-0.
        waitFor { page.listItemCode.list.size == 2 }
        Thread.sleep(200)
        idle()
        assertEquals(listOf("0-0"), page.parsedUrls.keys.toList())
        assertEquals(2, page.parsedUrls["0-0"]!!.size)

        // 第一个结果立即播放，点第二个播放第二个
        val player = player(page)
        assertEquals(server!!.url("/a.mp4").toString(), player.url)
        // The Referer sent with the intercepted request is kept and passed on to the player.
        assertEquals("http://site.example.com/", player.headers!!["Referer"])
        row(page.listItemCode, 1).performClick()
        idle()
        assertEquals(server!!.url("/b.mp4").toString(), player.url)
        assertEquals(server!!.url("/b.mp4").toString(), page.ttItemCode.text.toString())

        // 长按分集“重新解析”：同一标识（目录-分集）交给新的解析网页
        row(page.listPlayList, 0).performLongClick()
        choose(3)
        val again = page.frameWebParser.getChildAt(page.frameWebParser.childCount - 1) as VideoParserVue
        assertNotEquals(parser, again)
        assertEquals(pageUrl, shadowOf(again).lastLoadedUrl)
        assertTrue(page.parsingSigns.contains("0-0"))
    }

    @Test
    fun checkingAVideoLinkClosesItsConnection() {
        start()
        val page = openVideo("http://cdn.example.com/v/ep1.mp4")
        // A ParseContext for sign 0-0 wraps the page and a new parser, so OnVideoUrlAction can be
        // run directly on a plain thread.
        val parse = ParseContext(page, "0-0", VideoParserVue(aty))
        ServerSocket(0).use { server ->
            val link = "http://127.0.0.1:${server.localPort}/a.mp4"
            val check = Thread { OnVideoUrlAction(parse, Ref.ObjectRef<String>().apply { element = "mp4" }, link, HashMap())() }
            check.start()
            server.accept().use { s ->
                val reader = s.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line, then answers with video/mp4 and
                // a length of 10000000 bytes but sends no body.
                while (reader.readLine()?.isNotEmpty() == true) { }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 10000000\r\n\r\n".toByteArray())
                // With a 5 s read timeout, read returning -1 means the client closed the
                // connection; waiting out the timeout would throw instead.
                s.soTimeout = 5000
                // 只读了类型：连接随即关闭，不留到超时
                assertEquals(-1, s.getInputStream().read())
            }
            check.join()
            // Once the check thread has ended, the link must be the last result recorded for 0-0.
            assertEquals(link, page.parsedUrls["0-0"]!!.last().url)
        }
    }

    @Test
    fun parseErrorOffersARetry() {
        start()
        aty.addPage(VideoPage.newInstance("剧集", "http://site.example.com/show.html", true))
        idle()
        val page = aty.cur() as VideoPage
        val parser = page.frameWebParser.getChildAt(0) as VideoParserVue
        // An error from the parser's web view removes that parser from frameWebParser and shows a
        // message that begins with 解析失败 and the error text.
        shadowOf(parser).webViewClient.onReceivedError(parser, -2, "net error", "http://site.example.com/show.html")
        idle()
        assertEquals(0, page.frameWebParser.childCount)
        assertTrue(message().startsWith("解析失败：net error"))
        // Confirming the message starts a new parser that loads the same address.
        confirm()
        val again = page.frameWebParser.getChildAt(0) as VideoParserVue
        assertEquals("http://site.example.com/show.html", shadowOf(again).lastLoadedUrl)
    }

    @Test
    fun aNewAddressIsNotStoppedByThePreviousPageFinishing() {
        start()
        aty.addPage(VideoPage.newInstance("剧集", "http://site.example.com/show.html", true))
        idle()
        val parser = (aty.cur() as VideoPage).frameWebParser.getChildAt(0) as VideoParserVue
        // The first page finishes and 5 s of looper time pass. A new address is then loaded and 6
        // s more pass, and the parser must still be in State.ing, so nothing timed from the first
        // page ends the second.
        shadowOf(parser).webViewClient.onPageFinished(parser, "http://site.example.com/show.html")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        parser.load("http://site.example.com/show2.html", null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(State.ing, parser.nState)
    }

    @Test
    fun playModeSwitchesToTheFloatingPlayerAndBack() {
        start()
        val page = openVideo("http://cdn.example.com/v/ep1.mp4")
        // modeFloat stores play mode 3 and moves playback to FloatPlayerUtils.player. That player
        // sits in tiny screen on the activity's decor view with the same URL, while frameDf is
        // hidden.
        click(page, R.id.modeFloat)
        assertEquals(3, AppInfo.playMode)
        val float = FloatPlayerUtils.player!!
        assertSame(aty.window.decorView, float.parent)
        assertTrue(float.isTinyScreen)
        assertEquals("http://cdn.example.com/v/ep1.mp4", float.url)
        assertEquals(View.GONE, page.frameDf.visibility)
        assertEquals(View.VISIBLE, float.controller.tinyVue.visibility)

        // 小窗全屏再退出，回到小窗
        float.controller.tinyVue.findViewById<View>(R.id.btnfull).performClick()
        idle()
        assertTrue(float.isFullScreen)
        assertTrue(float.onBack())
        assertTrue(float.isTinyScreen)

        // modeDefault stores 1, detaches and clears the floating player, and plays the same URL in
        // frameDf again.
        click(page, R.id.modeDefault)
        assertEquals(1, AppInfo.playMode)
        assertNull(FloatPlayerUtils.player)
        assertNull(float.parent)
        assertEquals("http://cdn.example.com/v/ep1.mp4", player(page).url)
        assertEquals(View.VISIBLE, page.frameDf.visibility)

        // 没有 X5 内核时 X5 模式改回默认播放器
        click(page, R.id.modeX5)
        assertEquals(1, AppInfo.playMode)
        assertTrue(page.view!!.findViewById<android.widget.RadioButton>(R.id.modeDefault).isChecked)
    }

    @Test
    fun otherPlayModesHandTheLinkToOtherApps() {
        start()
        val page = openVideo("http://cdn.example.com/v/ep1.mp4")
        click(page, R.id.modeDlna)
        // With no devices found, modeDlna only shows the dlnaNoDevice toast.
        assertEquals(aty.getString(R.string.dlnaNoDevice), ShadowToast.getTextOfLatestToast())
        val expected = mapOf(R.id.modeApp to null,
            R.id.modeMx to "com.mxtech.videoplayer.ad", R.id.modeIdm to "idm.internet.download.manager")
        for ((mode, pkg) in expected) {
            click(page, mode)
            var intent = shadowOf(aty).nextStartedActivity
            if (intent.action == Intent.ACTION_CHOOSER) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT)
            assertEquals("http://cdn.example.com/v/ep1.mp4", intent.dataString)
            assertEquals("video/*", intent.type)
            assertEquals(pkg, intent.`package`)
            // None of these modes leaves a player in frameDf.
            assertEquals(0, page.frameDf.childCount)
        }
    }

    @Test
    fun unbindingThePageAndThePlayerBarsClearsTheirFieldsAndClicks() {
        start()
        val page = openVideo("http://cdn.example.com/v/ep1.mp4")
        val bar = player(page).controller
        // Each target is bound to its own view and unbound at once. Afterwards the bound fields
        // must throw UninitializedPropertyAccessException, and the bound views must have lost
        // their click listeners.
        for ((target, source) in listOf(page to page.view!!, bar to bar, bar.defaultVue to bar.defaultVue, bar.tinyVue to bar.tinyVue)) {
            ButterKnife.bind(target, source).unbind()
        }
        for (field in listOf({ page.ttInfo }, { bar.btnPlay }, { bar.defaultVue.btnPlay }, { bar.tinyVue.btnPlay })) {
            assertThrows(UninitializedPropertyAccessException::class.java) { field() }
        }
        for (v in listOf<View>(page.view!!.findViewById(R.id.btnBack), bar.findViewById(R.id.btnDirection),
                bar.defaultVue.findViewById(R.id.btnNext), bar.tinyVue.findViewById(R.id.btnExit))) {
            assertFalse(v.hasOnClickListeners())
        }
    }

    @Test
    fun eachVideoKeepsItsOwnRecordAndFloatSettingSendsSniffedVideosToTheFloatingPlayer() {
        start()
        val first = openVideo("http://cdn.example.com/v/ep1.mp4").videoSql
        val second = openVideo("http://cdn.example.com/v/ep2.mp4").videoSql
        // Two different URLs get different signs and therefore two VideoSql records.
        assertNotEquals(first.sign, second.sign)
        assertEquals(2, LitePal.findAll(VideoSql::class.java).size)

        // With videoAutoFloat on, opening a link goes straight to the floating player, with the
        // referring page as the Referer header.
        AppInfo.videoAutoFloat = true
        Manager.open("http://cdn.example.com/v/ep3.mp4", "http://site.example.com/")
        idle()
        assertEquals("http://cdn.example.com/v/ep3.mp4", FloatPlayerUtils.player!!.url)
        assertEquals("http://site.example.com/", FloatPlayerUtils.player!!.headers!!["Referer"])
    }

    @Test
    fun fullscreenWebVideoTakesGestures() {
        start()
        Manager.open("http://example.com/")
        idle()
        val web = webView(aty.cur() as WebPage)
        // onShowCustomView makes Manager.fullscreenView a WebwebVideoView. It is measured and laid
        // out at 320 by 470 so that touch positions fall on known halves.
        shadowOf(web).webChromeClient.onShowCustomView(View(aty), null)
        idle()
        val video = Manager.fullscreenView as WebwebVideoView
        video.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        video.layout(0, 0, 320, 470)

        // Each event carries an explicit down time, so several events form one gesture.
        fun touch(action: Int, x: Float, y: Float, down: Long, time: Long = SystemClock.uptimeMillis()) =
            video.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0))

        // 双击：播放/暂停网页中的视频
        val t = SystemClock.uptimeMillis()
        // Two taps 100 ms apart at the centre make a double tap. The script that reads v.paused
        // runs on the second down, before its up.
        touch(MotionEvent.ACTION_DOWN, 160f, 200f, t)
        touch(MotionEvent.ACTION_UP, 160f, 200f, t)
        touch(MotionEvent.ACTION_DOWN, 160f, 200f, t + 100, t + 100)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("v.paused"))
        touch(MotionEvent.ACTION_UP, 160f, 200f, t + 100, t + 100)

        // 右半边上下拖动：音量
        val audio = aty.getSystemService(AudioManager::class.java)
        // Volume starts at 2. A drag on the right half, x 250 of 320, from y 400 up to 200 must
        // raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val d = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 250f, 400f, d)
        for (y in listOf(380f, 300f, 200f)) touch(MotionEvent.ACTION_MOVE, 250f, y, d)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2)
        touch(MotionEvent.ACTION_UP, 250f, 200f, d)

        // 上次拖动的提示淡出未完（300 ms 内）又拖动：提示一直显示
        val n = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 250f, 400f, n)
        for (y in listOf(380f, 300f)) touch(MotionEvent.ACTION_MOVE, 250f, y, n)
        // 400 ms of looper time is longer than the 300 ms fade, yet center_container stays visible
        // while the new drag is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.center_container).visibility)
        touch(MotionEvent.ACTION_UP, 250f, 300f, n)

        // 长按倍速：网页不给时长时不加速
        val l = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 160f, 200f, l)
        // Holding for 1000 ms starts long-press speed. Because the page gives no duration, a toast
        // appears instead, and the speed view is not shown after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("当前视频不支持长按倍速", ShadowToast.getTextOfLatestToast())
        touch(MotionEvent.ACTION_UP, 160f, 200f, l)
        assertFalse(video.findViewById<View>(R.id.viewLongSpeed).isShown)

        // 横向拖回开头（位置 0）：跳到开头
        for ((name, value) in listOf("duration" to 600000, "currentPosition" to 10000))
            // duration and currentPosition are written by reflection into the view's declared
            // fields, as 600000 and 10000 ms.
            WebwebVideoView::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(video, value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val s = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 250f, 200f, s)
        for (x in listOf(220f, 150f, 60f)) touch(MotionEvent.ACTION_MOVE, x, 200f, s)
        touch(MotionEvent.ACTION_UP, 60f, 200f, s)
        // Dragging left from x 250 to 60 must end at position 0, so the evaluated script sets
        // currentTime to 0.0.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("v.currentTime=0.0"))
    }
}
