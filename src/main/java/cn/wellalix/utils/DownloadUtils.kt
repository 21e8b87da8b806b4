/*
 * Runs file downloads in the background and keeps each task's state in a DownloadSql row. download
 * creates and saves the row. start then either hands an m3u8 playlist to a cached M3u8Task or
 * queues an OkHttp call on a three-thread pool, where run streams the body to disk. Every state or
 * progress change goes through report, which saves the row and posts to progressListener. The
 * calls map marks the current request for each id: pause and delete remove the entry before
 * cancelling, so the cancelled run finds it gone and reports neither failure nor completion.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.utils.m3u8.M3u8Task
import core.app.helper.download.TaskListener
import lib.base.utils.net.NetUtils
import lib.browser.util.UrlUtils
import okhttp3.Call
import okhttp3.Request
import org.litepal.LitePal
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * 内部下载器：每个任务一行 DownloadSql，文件存入 AppInfo.downloadPath。
 * 状态：6 排队中，1 下载中，0/4/5 暂停，16 失败，8 完成；m3u8 任务交给 M3u8Task，进度为分段数。
 * 进度在界面线程交给 progressListener(id, 状态, 当前, 总数)。
 */
object DownloadUtils {

    /**
     * Null means changes are only saved. The arguments are id, state, done and total; total is 0
     * when the server gives no length.
     */
    var progressListener: ((Long, Int, Long, Long) -> Unit)? = null

    // 同时下载的普通任务数，其余排队
    private val pool = Executors.newFixedThreadPool(3)

    // 排队或下载中的普通任务的请求；暂停、删除时取消并移出
    private val calls = ConcurrentHashMap<Long, Call>()

    /**
     * Kept across pause so that resume reuses the same M3u8Task; an entry is removed only on
     * completion or delete.
     */
    private val m3u8Tasks = ConcurrentHashMap<Long, M3u8Task>()

    /** 下载 url，存为 name（为空时取网址中的文件名）；m3u8 合并为一个 .ts 文件 */
    fun download(name: String?, url: String) {
        val sql = DownloadSql()
        sql.url = url
        sql.dir = AppInfo.downloadPath
        sql.isM3u8 = UrlUtils.getExtension(url) == "m3u8"
        val fileName = if (name.isNullOrEmpty()) url.substringBefore('?').substringAfterLast('/') else name
        sql.name = if (sql.isM3u8) fileName.substringBeforeLast(".m3u8") + ".ts" else fileName
        sql.state = 6
        // Saved first so the row has the id that keys calls, m3u8Tasks and every report.
        sql.save()
        start(sql)
    }

    private fun start(sql: DownloadSql) {
        File(sql.dir).mkdirs()
        if (sql.isM3u8) {
            report(sql, 1, sql.cur, sql.total)
            m3u8Tasks.getOrPut(sql.id) { newM3u8Task(sql) }.startDownloads()
            return
        }
        // 已下载的部分从断点继续
        val file = File(sql.dir + sql.name)
        val request = Request.Builder().url(sql.url).header("User-Agent", AppInfo.userAgent)
        // A partial file requests only the rest, e.g. bytes=1000- after 1000 bytes.
        if (file.length() > 0) request.header("Range", "bytes=${file.length()}-")
        val call = NetUtils.client.newCall(request.build())
        // Registered before queuing so pause or delete can cancel a request still waiting for a
        // pool thread.
        calls[sql.id] = call
        report(sql, 6, file.length(), sql.total)
        pool.execute { run(sql, file, call) }
    }

    private fun run(sql: DownloadSql, file: File, call: Call) {
        try {
            call.execute().use { r ->
                if (!r.isSuccessful) throw IOException("HTTP " + r.code())
                // 服务器不支持断点时从头下载
                val append = r.code() == 206
                var cur = if (append) file.length() else 0L
                val body = r.body()!!
                // Example: 1000 bytes on disk plus a 206 body of 4000 gives a total of 5000.
                val total = if (body.contentLength() < 0) 0L else cur + body.contentLength()
                reportIfCurrent(sql, call, 1, cur, total)
                var time = System.currentTimeMillis()
                FileOutputStream(file, append).use { out ->
                    val input = body.byteStream()
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        cur += n
                        if (System.currentTimeMillis() - time > 300) {
                            time = System.currentTimeMillis()
                            reportIfCurrent(sql, call, 1, cur, total)
                        }
                    }
                }
                // Removing only this exact call means a paused or deleted task is never marked
                // finished; total becomes the bytes written.
                if (calls.remove(sql.id, call)) report(sql, 8, cur, cur)
            }
        } catch (e: Exception) {
            // 暂停、删除取消的请求已移出 calls，不算失败
            if (calls.remove(sql.id, call)) {
                App.log("download", e.toString())
                report(sql, 16, file.length(), sql.total)
            }
        }
    }

    private fun newM3u8Task(sql: DownloadSql) = M3u8Task(sql.id, sql.url, sql.name, sql.dir, null).apply {
        listener = object : TaskListener {
            // m3u8 progress counts segments, not bytes.
            override fun onProgress(task: M3u8Task, cur: Int, total: Int) = report(sql, 1, cur.toLong(), total.toLong())

            override fun onError(task: M3u8Task, msg: String) {
                App.toast(msg)
                report(sql, 16, sql.cur, sql.total)
            }

            override fun onComplete(task: M3u8Task) {
                m3u8Tasks.remove(sql.id)
                report(sql, 8, sql.total, sql.total)
            }
        }
    }

    /** 记下状态与进度，并在界面线程告诉 progressListener */
    private fun report(sql: DownloadSql, state: Int, cur: Long, total: Long) {
        sql.state = state
        sql.cur = cur
        sql.total = total
        sql.save()
        App.post {
            // 暂停前送出、暂停后才到的“下载中”报告不再用（m3u8 的报告本就在界面线程）
            if (state != 1 || sql.isM3u8 || calls.containsKey(sql.id)) progressListener?.invoke(sql.id, state, cur, total)
        }
    }

    /** 请求仍是该任务的当前请求时才报告：与 pause 互斥，暂停后不会再记下“下载中” */
    private fun reportIfCurrent(sql: DownloadSql, call: Call, state: Int, cur: Long, total: Long) = synchronized(calls) {
        if (calls[sql.id] === call) report(sql, state, cur, total)
    }

    fun pause(id: Long) {
        synchronized(calls) {
            // Reads a fresh row from the database; an unknown id is ignored.
            val sql = LitePal.find(DownloadSql::class.java, id) ?: return
            calls.remove(id)?.cancel()
            m3u8Tasks[id]?.cancel()
            // m3u8 tasks pause with state 5 and normal ones with 0; cur and total keep their last
            // saved values.
            report(sql, if (sql.isM3u8) 5 else 0, sql.cur, sql.total)
        }
    }

    /** 继续暂停的任务，或重试失败的任务 */
    fun resume(id: Long) {
        // Starts from the saved row, so a normal task continues from its file length through the
        // Range header.
        start(LitePal.find(DownloadSql::class.java, id) ?: return)
    }

    /** 删除任务记录；alsoFile 时同时删除文件 */
    fun delete(id: Long, alsoFile: Boolean) {
        val sql = LitePal.find(DownloadSql::class.java, id) ?: return
        calls.remove(id)?.cancel()
        // The M3u8Task is cancelled and its executor shut down, because the map no longer holds it
        // and a later start would build a new one.
        m3u8Tasks.remove(id)?.run {
            cancel()
            threadPool.executor.shutdown()
        }
        sql.delete()
        if (alsoFile) File(sql.dir + sql.name).delete()
    }
}
