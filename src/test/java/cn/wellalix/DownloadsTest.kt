/*
 * Tests the built-in downloader end to end: each test starts the browser activity, serves content
 * from a MockWebServer, opens the download dialog through Manager.open and drives it by clicking
 * rows and buttons. The checks cover three things: the dialog's downloadingList and completeList,
 * the DownloadSql (and M3U8Sql) records in LitePal, and the bytes written under
 * AppInfo.downloadPath. Downloads run on background threads, so every check on progress is wrapped
 * in waitFor, while idle only settles work on the UI side. Some tests seed finished records with
 * finished() and need no server at all. The server is created per test instance and shut down
 * after each test.
 */
package cn.wellalix

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.config.sql.M3U8Sql
import cn.wellalix.dialog.DiaDownload
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.utils.Manager
import common.base.player.DfPlayer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    private lateinit var aty: BrowserActivity
    /**
     * One server per test instance; a test either queues responses in order or installs a
     * dispatcher that answers by path, and stop shuts it down afterwards.
     */
    private val server = MockWebServer()
    /**
     * 65536 bytes repeating with period 251, which is prime and does not divide 1024, so any byte
     * written at a wrong offset on resume differs from the expected array.
     */
    private val data = ByteArray(64 * 1024) { (it % 251).toByte() }

    @Before
    fun setUp() {
        aty = start()
    }

    @After
    fun stop() = server.shutdown()

    /** dia:download（菜单的“下载”）：打开下载对话框，等已有记录载入 */
    private fun openDownloads(): DiaDownload {
        Manager.open("dia:download")
        idle()
        val dia = shown<DiaDownload>(aty)!!
        // Counts rows in both lists against the whole table, so the dialog counts as loaded only
        // once every stored record has been placed in one of the two lists.
        waitFor { dia.downloadingList.list.size + dia.completeList.list.size == LitePal.findAll(DownloadSql::class.java).size }
        return dia
    }

    /** 对话框右上角菜单 → 添加下载 → 输入网址 */
    private fun addDownload(dia: DiaDownload, url: String) {
        dia.addButton().performClick()
        idle()
        choose(0)
        input(url)
    }

    /**
     * Records are found by the name the downloader derived from the URL, e.g.
     * "/files/data.bin?from=test" becomes data.bin with the query dropped, and "/v/index.m3u8"
     * becomes index.ts; the !! fails the test if no such record exists.
     */
    private fun sql(name: String) = LitePal.where("name=?", name).findFirst(DownloadSql::class.java)!!

    /**
     * Matches by name only, so the position of the row in the list does not matter.
     */
    private fun completed(dia: DiaDownload, name: String) = dia.completeList.list.any { it.name == name }

    /** AES-128-CBC 加密，与 m3u8 的 EXT-X-KEY 相同 */
    private fun encrypt(key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(data)

    /** 等到有线程在下载分段，返回这些线程 */
    private fun segmentWorkers(): List<Thread> {
        var workers = emptyList<Thread>()
        waitFor {
            // Scans every live JVM thread for a downloadSegment frame, so the returned list can
            // later be checked for termination even after the task no longer references them.
            workers = Thread.getAllStackTraces().filter { (_, s) -> s.any { it.methodName == "downloadSegment" } }.keys.toList()
            workers.isNotEmpty()
        }
        return workers
    }

    /** 完成的文件：记录、文件与已完成列表中的一行 */
    private fun finished(dir: String, name: String, content: ByteArray): DownloadSql {
        // The paths are built by concatenation, so dir must end with a separator; mkdirs is there
        // because the download folder may not exist yet in a fresh test environment.
        File(dir).mkdirs()
        File(dir + name).writeBytes(content)
        val sql = DownloadSql()
        sql.name = name
        sql.dir = dir
        // State 8 is the state the routing test expects in the completed list, and total is the
        // byte length that the completed row formats as its size.
        sql.state = 8
        sql.total = content.size.toLong()
        sql.save()
        return sql
    }

    @Test
    fun addByUrlDownloadsIntoTheFolderAndMovesToCompleted() {
        // A single queued response; the dialog must end with exactly this body on disk.
        server.enqueue(MockResponse().setBody(Buffer().write(data)))
        val dia = openDownloads()
        addDownload(dia, server.url("/files/data.bin?from=test").toString())

        waitFor { completed(dia, "data.bin") }
        assertTrue(dia.downloadingList.list.isEmpty())
        val item = dia.completeList.list.first { it.name == "data.bin" }
        // 65536 / 1024 gives 64, formatted with two decimals.
        assertEquals("64.00KB", item.msg)
        assertTrue(item.b)
        val sql = sql("data.bin")
        assertEquals(8, sql.state)
        assertEquals(AppInfo.downloadPath, sql.dir)
        assertArrayEquals(data, File(AppInfo.downloadPath + "data.bin").readBytes())
        // The request path keeps the query string, so the downloader requested the URL unchanged
        // even though it dropped the query from the file name.
        assertEquals("/files/data.bin?from=test", server.takeRequest().path)
    }

    @Test
    fun pauseAndResumeASlowDownloadContinuesFromTheBreak() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Reads the resume offset from a "bytes=N-" header, with 0 when there is no Range
                // header, and serves only the bytes from that offset onwards.
                val from = request.getHeader("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                val body = Buffer().write(data, from, data.size - from)
                // The first request is throttled to 1024 bytes per 50 ms, about 3.2 s for the
                // whole payload, which leaves time to pause mid-transfer; the resumed request gets
                // an unthrottled 206.
                return if (from == 0) MockResponse().setBody(body).throttleBody(1024, 50, TimeUnit.MILLISECONDS)
                else MockResponse().setResponseCode(206).setBody(body)
            }
        }
        val dia = openDownloads()
        addDownload(dia, server.url("/slow.bin").toString())
        // Waits for both the downloading message and a nonzero cur, so the pause is guaranteed to
        // land after some bytes have arrived.
        waitFor { dia.downloadingList.list.firstOrNull()?.msg == aty.getString(R.string.downloading) && sql("slow.bin").cur > 0 }

        row(dia.downloadingList, 0).findViewById<View>(R.id.button).performClick()
        idle()
        val item = dia.downloadingList.list[0]
        assertEquals(aty.getString(R.string.resume), item.button)
        // State 0 is the state a paused row must be in before it can offer resume.
        assertEquals(0, sql("slow.bin").state)
        // Lets any write already in flight reach the file, so the length read next is the offset
        // the resumed request must use.
        Thread.sleep(300)
        val part = File(AppInfo.downloadPath + "slow.bin").length()
        assertTrue(part in 1 until data.size)

        row(dia.downloadingList, 0).findViewById<View>(R.id.button).performClick()
        waitFor { completed(dia, "slow.bin") }
        assertArrayEquals(data, File(AppInfo.downloadPath + "slow.bin").readBytes())
        // Discards the first request; the second must start at the partial length, e.g. 20480
        // bytes on disk gives "bytes=20480-".
        server.takeRequest()
        assertEquals("bytes=$part-", server.takeRequest().getHeader("Range"))
    }

    @Test
    fun failedDownloadShowsRetryAndRetryDownloads() {
        // Responses are consumed in order, so only the retry reaches the "ok" body.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("ok"))
        val dia = openDownloads()
        addDownload(dia, server.url("/late.txt").toString())

        waitFor { dia.downloadingList.list.firstOrNull()?.button == aty.getString(R.string.retry) }
        assertEquals(aty.getString(R.string.downloadFail), dia.downloadingList.list[0].msg)
        // State 16 is the failed state whose row offers retry.
        assertEquals(16, sql("late.txt").state)

        row(dia.downloadingList, 0).findViewById<View>(R.id.button).performClick()
        waitFor { completed(dia, "late.txt") }
        assertEquals("ok", File(AppInfo.downloadPath + "late.txt").readText())
    }

    @Test
    fun m3u8WithAnEncryptedSegmentIsMergedIntoOneFileAcrossPauseAndResume() {
        val key = ByteArray(16) { (0x80 + it).toByte() }
        val iv = ByteArray(16) { it.toByte() }
        // Three segments of distinct fill values, so the merged file shows whether order and
        // decryption are right; only the third is encrypted because the key tag comes after the
        // second entry.
        val segs = listOf(ByteArray(40) { 1 }, ByteArray(40) { 2 }, ByteArray(64) { 3 })
        val encrypted = encrypt(key, iv, segs[2])
        var s2Tries = 0
        // The playlist mixes a relative URI (s1.ts, key.bin) and a root-relative one (/v/s2.ts),
        // and both must resolve under /v/; the IV attribute matches iv.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/v/index.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\ns1.ts\n" +
                        "#EXTINF:10,\n/v/s2.ts\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x000102030405060708090a0b0c0d0e0f\n" +
                        "#EXTINF:10.5,\ns3.ts\n#EXT-X-ENDLIST\n")
                "/v/key.bin" -> MockResponse().setBody(Buffer().write(key))
                "/v/s1.ts" -> MockResponse().setBody(Buffer().write(segs[0]))
                // 第一次回应无法解析：请求出错，分段重试
                "/v/s2.ts" -> if (s2Tries++ == 0) MockResponse().setStatus("HTTP/1.1 BAD")
                else MockResponse().setBody(Buffer().write(segs[1]))
                else -> MockResponse().setBody(Buffer().write(encrypted)).throttleBody(16, 300, TimeUnit.MILLISECONDS)
            }
        }
        val dia = openDownloads()
        addDownload(dia, server.url("/v/index.m3u8").toString())

        // For m3u8 tasks cur and total count segments, not bytes, so 2 means s1 and s2 are done.
        waitFor { sql("index.ts").cur == 2L }
        assertTrue(sql("index.ts").isM3u8)
        assertEquals(" 2 / 3", dia.downloadingList.list[0].msg2)
        row(dia.downloadingList, 0).findViewById<View>(R.id.button).performClick()
        idle()
        // Pausing an m3u8 task stores state 5, not the 0 used for plain files.
        assertEquals(5, sql("index.ts").state)
        assertEquals(aty.getString(R.string.pause), dia.downloadingList.list[0].msg)

        row(dia.downloadingList, 0).findViewById<View>(R.id.button).performClick()
        // Captured right after resuming, while segments are downloading, so the final check covers
        // exactly this task's threads.
        val workers = segmentWorkers()
        waitFor { completed(dia, "index.ts") }
        assertEquals("m3u8", dia.completeList.list.first { it.name == "index.ts" }.msg)
        assertEquals(3L, sql("index.ts").total)
        // Plaintext concatenated in playlist order proves that s3 was decrypted and the segments
        // were merged in sequence.
        assertArrayEquals(segs[0] + segs[1] + segs[2], File(AppInfo.downloadPath + "index.ts").readBytes())
        // 完成后任务的线程随之结束
        waitFor { workers.none { it.isAlive } }
    }

    @Test
    fun m3u8KeyThatCannotBeReadFailsTheTaskAndRetryDecryptsWithAnUppercaseHexIv() {
        val key = ByteArray(16) { (0x20 + it).toByte() }
        // The playlist writes this IV with an uppercase 0X prefix and uppercase hex digits, so
        // parsing must accept both.
        val iv = ByteArray(16) { (0xf0 + it).toByte() }
        val plain = ByteArray(40) { 4 }
        val seg = ByteArray(48) { 5 }
        val encrypted = encrypt(key, iv, seg)
        var keyTries = 0
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/k/key.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXTINF:10,\np.ts\n" +
                        "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0XF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF\n" +
                        "#EXTINF:10,\ne.ts\n#EXT-X-ENDLIST\n")
                // 第一次读取密钥出错
                "/k/key.bin" -> if (keyTries++ == 0) MockResponse().setStatus("HTTP/1.1 BAD")
                else MockResponse().setBody(Buffer().write(key))
                "/k/p.ts" -> MockResponse().setBody(Buffer().write(plain))
                else -> MockResponse().setBody(Buffer().write(encrypted))
            }
        }
        val dia = openDownloads()
        addDownload(dia, server.url("/k/key.m3u8").toString())

        waitFor { dia.downloadingList.list.firstOrNull()?.button == aty.getString(R.string.retry) }
        assertEquals(16, sql("key.ts").state)
        row(dia.downloadingList, 0).findViewById<View>(R.id.button).performClick()
        waitFor { completed(dia, "key.ts") }
        // 40 plain bytes followed by the 48 decrypted ones; the encrypted payload was 64 bytes.
        assertArrayEquals(plain + seg, File(AppInfo.downloadPath + "key.ts").readBytes())
    }

    @Test
    fun m3u8SegmentsThatKeepFailingFailTheTaskOnceAndItStaysFailed() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/f/fail.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXTINF:10,\nmissing.ts\n#EXTINF:10,\nbad.ts\n" +
                        "#EXTINF:10,\nslow.ts\n#EXT-X-ENDLIST\n")
                // 分段不存在（404）与回应无法解析都是失败
                "/f/missing.ts" -> MockResponse().setResponseCode(404)
                "/f/bad.ts" -> MockResponse().setStatus("HTTP/1.1 BAD")
                else -> MockResponse().setBody(Buffer().write(data, 0, 64)).throttleBody(8, 300, TimeUnit.MILLISECONDS)
            }
        }
        val dia = openDownloads()
        val url = server.url("/f/fail.m3u8").toString()
        addDownload(dia, url)
        // Taken before any failure, so the later check can count how many toasts the failures
        // produced.
        val toasts = ShadowToast.shownToastCount()

        waitFor { sql("fail.ts").state == 16 }
        // 失败之后才下完的分段
        val workers = segmentWorkers()
        // The temporary folder for the segments is found through the M3U8Sql record stored under
        // the playlist URL.
        val tmp = LitePal.where("url=?", url).findFirst(M3U8Sql::class.java)!!.tmpPath
        // t3.ts is the third segment's file, which appears only after the task has already failed.
        waitFor { File(tmp + "t3.ts").exists() }
        Thread.sleep(100)
        idle()
        assertEquals(16, sql("fail.ts").state)
        assertEquals(aty.getString(R.string.retry), dia.downloadingList.list[0].button)
        // Two failing segments plus a late success still give one failure toast, and the state is
        // not overwritten.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        // 删除任务后它的线程随之结束
        DownloadUtils.delete(sql("fail.ts").id, true)
        waitFor { workers.none { it.isAlive } }
    }

    @Test
    fun completedRowsRenameDeleteAndBatchDelete() {
        val dir = AppInfo.downloadPath
        // Each file holds its own name as content, so surviving files can be told apart.
        for (n in listOf("a.txt", "b.txt", "c.txt", "d.txt")) finished(dir, n, n.toByteArray())
        val dia = openDownloads()
        fun menu(name: String, pos: Int) {
            // 上一步之后列表在后台重新载入：等它载完
            waitFor { dia.completeList.list.size == LitePal.findAll(DownloadSql::class.java).size && completed(dia, name) }
            // Clicking a completed row opens its menu; choose picks entry 1 (rename) or 2
            // (delete), as used below.
            row(dia.completeList, dia.completeList.list.indexOfFirst { it.name == name }).performClick()
            idle()
            choose(pos)
        }

        menu("a.txt", 1)
        input("e.txt")
        waitFor { completed(dia, "e.txt") }
        assertTrue(File(dir + "e.txt").exists() && !File(dir + "a.txt").exists())

        // 删除：删除本地文件 / 仅记录
        menu("e.txt", 2)
        // Positive deletes the local file as well; the negative answer for b.txt removes only the
        // record, so b.txt stays on disk.
        button(DialogInterface.BUTTON_POSITIVE)
        menu("b.txt", 2)
        button(DialogInterface.BUTTON_NEGATIVE)
        waitFor { dia.completeList.list.map { it.name }.sorted() == listOf("c.txt", "d.txt") }
        assertFalse(File(dir + "e.txt").exists())
        assertTrue(File(dir + "b.txt").exists())
        assertEquals(listOf("c.txt", "d.txt"), LitePal.findAll(DownloadSql::class.java).map { it.name }.sorted())

        // 长按 → 批量删除勾选的 c.txt，连同文件
        row(dia.completeList, 0).performLongClick()
        idle()
        val box = dialog().window!!.decorView
        val names = dia.completeList.list.map { it.name }
        // The check boxes follow the order of the completed list, so c.txt's box is found through
        // its index in names.
        val checks = findAll(box, CheckBox::class.java)
        checks[names.indexOf("c.txt")].isChecked = true
        // The test presses the positive button twice, once in the selection dialog and once in the
        // dialog that follows, before anything is deleted.
        button(DialogInterface.BUTTON_POSITIVE)
        button(DialogInterface.BUTTON_POSITIVE)
        waitFor { !completed(dia, "c.txt") && completed(dia, "d.txt") }
        assertFalse(File(dir + "c.txt").exists())
        assertEquals(listOf("d.txt"), LitePal.findAll(DownloadSql::class.java).map { it.name })
    }

    @Test
    fun openingAFinishedVideoShowsItInTheVideoPageAndOtherFilesGoToAnApp() {
        val dir = AppInfo.downloadPath
        finished(dir, "clip.mp4", ByteArray(10))
        finished(dir, "notes.txt", "hi".toByteArray())
        var dia = openDownloads()
        // A text file opens through another app with a content URI, not a file path.
        row(dia.completeList, dia.completeList.list.indexOfFirst { it.name == "notes.txt" }).performClick()
        idle()
        choose(0)
        val intent = shadowOf(aty).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        assertTrue(intent.data!!.path!!.endsWith("/notes.txt"))

        row(dia.completeList, dia.completeList.list.indexOfFirst { it.name == "clip.mp4" }).performClick()
        idle()
        choose(0)
        val page = aty.cur() as VideoPage
        assertEquals("file:///" + dir + "clip.mp4", page.arguments!!.getString("playUrl"))
        assertFalse(dia.isAdded)
    }

    @Test
    fun openingACompletedM3u8PlaysTheMergedFile() {
        // Setting isM3u8 after finished() makes the row a merged m3u8 file, which must play
        // directly from the single .ts file.
        finished(AppInfo.downloadPath, "index.ts", ByteArray(10)).apply { isM3u8 = true }.save()
        val dia = openDownloads()
        row(dia.completeList, 0).performClick()
        idle()
        choose(0)
        // The player is read from the first child of frameDf.
        val player = (aty.cur() as VideoPage).frameDf.getChildAt(0) as DfPlayer
        assertEquals("file:///" + AppInfo.downloadPath + "index.ts", player.url)
    }

    @Test
    fun rowsAreRoutedByStateAndSizesFormatted() {
        val dia = openDownloads()
        val states = listOf(0, 4, 5, 6, 1, 16, 8, 3)
        for (s in states) {
            val sql = DownloadSql()
            sql.name = "s$s.bin"
            sql.state = s
            sql.cur = 512
            sql.total = 2048
            sql.save()
            // addDownloadItem routes by state alone: 0, 4, 5, 6, 1 and 16 go to the downloading
            // list in insertion order, 8 goes to the completed list, and 3 goes to neither.
            dia.addDownloadItem(sql)
        }
        idle()
        val rows = dia.downloadingList.list.associateBy { it.name }
        assertEquals(listOf("s0.bin", "s4.bin", "s5.bin", "s6.bin", "s1.bin", "s16.bin"), dia.downloadingList.list.map { it.name })
        assertEquals(aty.getString(R.string.resume), rows["s4.bin"]!!.button)
        assertEquals("排队中", rows["s6.bin"]!!.msg)
        assertEquals("下载中", rows["s1.bin"]!!.msg)
        assertEquals(aty.getString(R.string.retry), rows["s16.bin"]!!.button)
        // cur 512 is under 1024 and so shown in bytes with no decimals; total 2048 / 1024 gives
        // 2.00KB.
        assertEquals("512B/2.00KB", rows["s1.bin"]!!.msg2)
        assertEquals(listOf("s8.bin"), dia.completeList.list.map { it.name })
        assertEquals("2.00KB", dia.completeList.list[0].msg)
        assertNull(dia.completeList.list.firstOrNull { it.name == "s3.bin" })

        assertEquals("1023B", dia.formatSize(1023))
        // 1536 / 1024 = 1.50, 5505024 / 1048576 = 5.25, and 3 × 1024³ bytes gives 3.00GB; 1023 is
        // the largest value still shown in bytes.
        assertEquals("1.50KB", dia.formatSize(1536))
        assertEquals("5.25MB", dia.formatSize(5505024))
        assertEquals("3.00GB", dia.formatSize(3L * 1024 * 1024 * 1024))
    }
}
