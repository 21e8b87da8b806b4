/*
 * Downloads an HLS (m3u8) stream into one file. The constructor loads or creates the M3U8Sql
 * record for the URL and sets up a worker pool. startDownloads loads and parses the playlist when
 * no segments are known, then runs downloadSegment on the pool for each unfinished segment.
 * Workers post messages to handler (what 8 for success, 16 for failure, arg1 the 1-based segment
 * number), which updates progress, schedules retries and, once every segment is done, calls
 * onDownloadComplete to join the cached t1.ts…tN.ts files. The task state and tsList are shared by
 * the pool threads and the handler's thread; state 1 gates all work. Segments listed after an
 * #EXT-X-KEY tag carry its key and IV and go through decryptAes before they are written.
 */
package cn.wellalix.utils.m3u8

import android.os.Handler
import android.os.Message
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.M3U8Sql
import lib.base.utils.net.NetUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.lzh.easythread.Callback
import com.lzh.easythread.EasyThread
import com.zhy.http.okhttp.OkHttpUtils
import lib.common.util.ui.UiUtils
import core.app.helper.download.TaskListener
import core.app.helper.download.TsSegment
import cn.nr19.u.Fun
import lib.browser.util.StrUtils
import lib.browser.util.UrlUtils
import m.you.hou.R
import okhttp3.Request
import okhttp3.Response
import org.litepal.LitePal
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * taskId, fileName and fileDir only go into the record. url also names the cache directory, so a
 * second task for the same URL reuses its finished segment files.
 */
class M3u8Task(taskId: Long, url: String, fileName: String, fileDir: String, headers: Map<String, String>?) {
    var headers: Map<String, String>?
    // 任务状态：0 初始，1 下载中，5 已取消，16 失败
    var state = 0
    /**
     * Built with the Looper of the thread that constructs the task (this Handler constructor
     * throws if that thread has none), so results are handled there one message at a time. arg1 is
     * 1-based, hence the minus one.
     */
    val handler: Handler = Handler(Handler.Callback { message: Message ->
        val index = message.arg1 - 1
        val tsSegment = tsList[index]
        // Only a downloading task takes results: a cancelled, failed or finished one ignores late
        // results, so progress and retries stop.
        if (state != 1) return@Callback false
        when (message.what) {
            // 分段下载成功
            8 -> {
                //更新任务状态：已完成的分段数
                tsSegment.state = 8
                // Progress is recounted from segment states rather than incremented, so a repeated
                // success message for one segment can't push curPos past the real count.
                item.curPos = tsList.count { it.state == 8 }
                listener?.onProgress(this, item.curPos, tsList.size)
                if (item.curPos == tsList.size && state == 1) {
                    state = 8
                    onDownloadComplete()
                }
            }
            // 分段下载失败
            16 -> {
                // A segment gets its first attempt plus five retries: the sixth failure brings
                // retryCount to 6 and fails the whole task. Earlier failures resubmit with the
                // same number, so the same t<n> files are reused.
                tsSegment.retryCount++
                if (tsSegment.retryCount > 5) {
                    state = 16
                    listener?.onError(this, "无法读取数据 ")
                } else {
                    val no = message.arg1
                    threadPool.execute { downloadSegment(this@M3u8Task, no, tsSegment) }
                }
            }
        }
        false
    })
    /**
     * Number of pool jobs now running, kept by the pool callbacks set in init.
     */
    var activeCount: Int = 0
    /**
     * Set when startDownloads was asked to restart while workers were still running.
     */
    var startDeferred = false
    var listener: TaskListener? = null
    lateinit var item: M3U8Sql
    var threadPool: EasyThread
    var tsList = ArrayList<TsSegment>()
    /**
     * Key and IV of the latest #EXT-X-KEY seen while parsing, copied into each segment as it is
     * added.
     */
    var aesKey: ByteArray? = null //解密密钥
    var aesIv = "" //解密偏移量

    //1.解析播放列表
    fun fetchPlaylist(url: String, heads: Map<String, String>?) {
        var reqHeads = heads
        //根据播放地址自动生成请求头
        if (heads == null) {
            val headers = HashMap<String, String>()
            headers["User-Agent"] = AppInfo.userAgent
            var host = StrUtils.after(url, "://")
            val hostName = StrUtils.before(host ?: "", "/")
            if (!UiUtils.isEmpty(hostName)) {
                host = hostName
            }
            headers["Host"] = host ?: ""
            headers["Connection"] = "keep-alive"
            headers["Accept-Encoding"] = "gzip, deflate, br"
            headers["Accept-Language"] = "zh-CN,zh;q=0.9,en;q=0.8,en-GB;q=0.7,en-US;q=0.6"
            reqHeads = headers
        }
        val netCallBack: (Int, String) -> Unit = { netCode: Int, content: String ->
            if (netCode == 0) {
                // The caller's heads, possibly null, is passed on instead of the generated map. A
                // nested playlist therefore builds headers for its own host, and the key request
                // falls back to its own defaults.
                onPlaylistLoaded(url, heads, content)
            } else {
                state = 16
                listener?.onError(this, App.getString(R.string.loadNetFileError) + "： " + content)
            }
        }
        NetUtils.get(url, reqHeads, netCallBack)
    }

    //2.下载播放列表
    private fun onPlaylistLoaded(url: String, heads: Map<String, String>?, content: String) {
        val sites = UrlUtils
        var mode = -1 //-1，内容解析；0，下级列表；1，ts链接
        // Parsing is line based: a tag line sets the mode, and the next line is read as a URL in
        // that mode. Untagged lines met in mode -1 are skipped.
        for (line in content.split("\n").toTypedArray()) {
            var tsUrl = line.trim()
            if (mode == -1) {
                // Only the first variant stream is followed, and whatever line comes next, even a
                // tag, is taken as its URL.
                if (tsUrl.startsWith("#EXT-X-STREAM-INF:", true)) {
                    mode = 0
                    continue
                } else if (tsUrl.startsWith("#EXTINF:", true)) {
                    //时长只做解析，不保存
                    var duration = StrUtils.after(tsUrl, ":")
                    val durationText = StrUtils.before(duration ?: "", ",")
                    if (durationText != null) {
                        duration = durationText
                    }
                    duration?.toDouble()
                    mode = 1
                    continue
                } else if (tsUrl.startsWith("#EXT-X-KEY:", true)) {
                    // A METHOD value that doesn't contain AES, NONE included, fails the task.
                    val attrs = StrUtils.after(tsUrl, ":")!!
                    for (attr in attrs.split(",")) {
                        if (attr.contains("METHOD", true)) {
                            val method = StrUtils.after(attr, "=") ?: ""
                            if (!method.contains("AES", true)) {
                                state = 16
                                listener?.onError(this, "未知的加密方式")
                                return
                            }
                        } else if (attr.contains("URI", true)) {
                            var keyUri = StrUtils.after(attr, "=") ?: ""
                            if (keyUri.startsWith("\"") || keyUri.startsWith("'")) {
                                // Drops one character from each end, on the assumption that a
                                // matching closing quote is there.
                                keyUri = keyUri.substring(1, keyUri.length - 1)
                            }
                            val keyUrl = sites.getAbsoluteUrl(keyUri, url)
                            var keyContent: ByteArray? = null
                            try {
                                val defaultHeads = LinkedHashMap<String, String>()
                                defaultHeads["Accept"] =
                                    "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                                defaultHeads["User-Agent"] = AppInfo.userAgent
                                // Fetched synchronously with a 15 s read timeout; on failure
                                // the task fails, and a retry loads the playlist again.
                                keyContent = OkHttpUtils.get()
                                    .url(keyUrl)
                                    .headers(heads ?: defaultHeads)
                                    .build()
                                    .readTimeOut(15000L)
                                    .execute()
                                    .body()!!
                                    .bytes()
                            } catch (e: Exception) {
                                //获取密钥失败时任务失败
                                state = 16
                                tsList.clear()
                                listener?.onError(this, "读取密钥失败")
                                return
                            }
                            aesKey = keyContent
                        } else if (attr.contains("IV", true)) {
                            // Kept as text; decryptAes later turns a 0x-prefixed value into bytes.
                            aesIv = StrUtils.after(attr, "=") ?: ""
                        }
                    }
                    continue
                } else if (tsUrl.startsWith("#EXT-X-ENDLIST", false)
                    || tsUrl.startsWith("#EXT-X-DISCONTINUITY", true)
                    && tsList.size > 0
                ) {
                    // && binds tighter than ||, so #EXT-X-ENDLIST always ends parsing, while
                    // #EXT-X-DISCONTINUITY ends it only once at least one segment exists. Segments
                    // after the first discontinuity are not downloaded.
                    break
                } else {
                    continue
                }
            }
            if (mode == 0) {
                tsUrl = sites.getAbsoluteUrl(tsUrl, url)
                // The nested playlist goes through the same path, and its own onPlaylistLoaded
                // starts the downloads, so parsing stops here.
                fetchPlaylist(tsUrl, heads)
                return
            } else if (mode == 1) {
                val segment = TsSegment()
                segment.url = sites.getAbsoluteUrl(tsUrl, url)
                // 密钥只用于其后的分段
                segment.key = aesKey
                segment.iv = aesIv
                tsList.add(segment)
                mode = -1
            }
        }
        if (tsList.size > 0) {
            // A cancel during playlist loading leaves state at 5, and the start is skipped.
            if (5 != state) startDownloads()
        } else {
            //没有分段视频
            listener?.onError(this, "读取视频流失败")
        }
    }

    //3.开始下载
    fun startDownloads() {
        // After a cancel or a failure, a restart waits until running workers finish;
        // updateActiveCount resumes it when the count reaches 0.
        if (state != 1 && activeCount != 0) {
            startDeferred = true
            return
        }
        startDeferred = false
        state = 1
        // Segments are kept only in memory, so a new task, or one whose key failed, loads the
        // playlist first. onPlaylistLoaded calls back here once tsList is filled.
        if (tsList.size == 0) {
            fetchPlaylist(item.url, headers)
            return
        }

        //初始化下载参数
        item.curPos = tsList.count { it.state == 8 }
        item.totalSize = tsList.size
        for ((index, ts) in tsList.withIndex()) {
            //排除已完成的分段
            if (8 == ts.state) continue
            // Numbers follow the playlist order from 1 and name the cache files t1.ts, t2.ts, and
            // so on.
            threadPool.execute { downloadSegment(this, index + 1, ts) }
        }
    }

    //任务活动统计
    fun updateActiveCount(count: Int) {
        // Called from the pool callbacks in init: +1 when a job starts, -1 when it completes or
        // errors.
        activeCount = count
        if (startDeferred && count == 0) startDownloads()
    }

    /**
     * Only flips state. Running pool jobs check it before the request and after the response, and
     * the handler drops any result that still arrives.
     */
    fun cancel() {
        startDeferred = false
        item.state = 5
        state = 5
    }

    fun onDownloadComplete() {
        // Files are joined by number, not by finishing order, so the output follows playlist
        // order. item.fileDir is joined to fileName with no separator, so it must end with one.
        App.runInBackground {
            // 按序号合并分段为一个文件，再删除分段缓存
            File(item.fileDir + item.fileName).outputStream().use { out ->
                for (i in 1..tsList.size) File(item.tmpPath + "t$i.ts").inputStream().use { it.copyTo(out) }
            }
            File(item.tmpPath).deleteRecursively()
            listener?.onComplete(this)
            // 任务已完成，线程池随之关闭
            threadPool.executor.shutdown()
        }
    }

    /**
     * aes-128-cbc解码
     * @param data      源文件
     * @param sKey      密钥
     * @param iv        偏移量
     * @return 解码后的数据
     */
    fun decryptAes(data: ByteArray?, sKey: ByteArray, iv: String): ByteArray? {
        // An empty key gives null, which downloadSegment treats as a failed segment.
        if (sKey.isEmpty()) return null
        val decrypted: ByteArray
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val key = SecretKeySpec(sKey, "AES")
        // A 0x-prefixed IV is read as hex, with a leading 0 added when the digit count is odd:
        // "0x1a2" becomes "01a2", giving the bytes 0x01 and 0xA2.
        val bs = if (iv.startsWith("0x", true)) {
            val c = iv.substring(2)
            //Hex字符串转byte
            //检查是否是奇数
            val hex = if (c.length and 0x1 == 1) {
                "0$c"
            } else c
            val len = hex.length
            val result = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                //两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
                result[i / 2] =
                    ((Character.digit(
                        hex[i],
                        16
                    ) shl 4) + Character.digit(
                        hex[i + 1],
                        16
                    )).toByte()
                i += 2
            }
            result
        } else {
            // Without the prefix, the UTF-8 bytes of the IV text are used as they are.
            iv.toByteArray(Charsets.UTF_8)
        }
        // Any IV that isn't exactly 16 bytes is replaced by 16 zero bytes, including the empty
        // aesIv when the playlist gives none. A 32-digit hex IV gives 16 bytes and is used.
        val ivSpec = IvParameterSpec(if (bs.size == 16) bs else ByteArray(16))
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        // A wrong key length or bad padding throws here. downloadSegment catches it and reports a
        // failure, which leads to a retry.
        decrypted = cipher.doFinal(data)
        return decrypted
    }

    init {
        this.headers = headers
        // The callbacks keep activeCount up to date, so startDownloads can tell when every worker
        // has stopped.
        threadPool = EasyThread.Builder.createFixed(30)
            .setCallback(object : Callback {
                override fun onCompleted(threadName: String?) {
                    updateActiveCount(activeCount - 1)
                }

                override fun onError(threadName: String?, t: Throwable?) {
                    updateActiveCount(activeCount - 1)
                }

                override fun onStart(threadName: String?) {
                    updateActiveCount(activeCount + 1)
                }

            })
            .build()

        //查询下载数据列表
        item = M3U8Sql()
        // An existing record for the same URL is reused and overwritten below, so one URL keeps
        // one row.
        LitePal.where("url=?", url).findFirst(M3U8Sql::class.java)?.run {
            this@M3u8Task.item = this
        }
        item.fileName = fileName
        item.fileDir = fileDir
        // The cache directory depends only on the URL, which lets a restarted download skip
        // segment files already on disk.
        item.tmpPath = AppInfo.cachePath + "m3u8/" + Fun.getMD5(url) + "/"
        val file = File(item.tmpPath)
        if (!file.exists()) file.mkdirs()
        item.taskId = taskId
        item.url = url
        // Headers are stored as JSON, or as an empty string when none were given.
        item.headers = if (headers == null) "" else GsonUtils.toJson(headers)
        //保存下载记录
        item.save()
    }

    companion object {
        //根据地址，头信息，下载单个文件
        fun downloadSegment(m3U8Task: M3u8Task, i: Int, tsSegment: TsSegment) {
            //只在下载状态下执行
            if (m3U8Task.state != 1) return
            tsSegment.state = 1
            val url = tsSegment.url
            val dirPath = m3U8Task.item.tmpPath
            val filePath = "$dirPath" + 't' + i
            // Data goes to t<n>.tmp and is renamed to t<n>.ts only after a successful write, so a
            // partial write never counts as a finished segment.
            val file = File("$filePath" + ".tmp")
            val newFile = File("$filePath" + ".ts")
            // A segment finished by an earlier run is reported done without a request.
            if (newFile.exists()) {
                val msg = Message()
                msg.what = 8
                msg.arg1 = i
                m3U8Task.handler.sendMessage(msg)
                return
            }
            var r: Response? = null
            try {
                val request = Request.Builder()
                request.url(url)
                // Only the task's own headers are sent; with none, the request carries no extra
                // headers.
                if (m3U8Task.headers != null) {
                    for ((key: String, value: String) in m3U8Task.headers!!) {
                        request.header(key, value)
                    }
                }
                var isSuccess = false
                r = NetUtils.client.newCall(request.build()).execute()
                // A task cancelled or failed during the request gets no message, so the segment is
                // neither counted nor retried.
                if (m3U8Task.state != 1) {
                    r.close()
                    return
                }
                // 服务器回应出错时分段失败
                if (!r.isSuccessful) throw IOException("HTTP " + r.code())
                //视频解码
                val inputStream = r.body()!!.source().inputStream()
                if (tsSegment.key != null) {
                    // Encrypted segments are read fully into memory before decryption.
                    val buf = m3U8Task.decryptAes(
                        inputStream.readBytes(),
                        tsSegment.key!!,
                        tsSegment.iv
                    )
                    if (buf != null) isSuccess = FileIOUtils.writeFileFromIS(file, ByteArrayInputStream(buf))
                } else {
                    isSuccess = FileIOUtils.writeFileFromIS(file, inputStream)
                }
                inputStream.close()
                r.body()?.close()
                r.close()

                //下载完成后重命名
                if (isSuccess && file.renameTo(newFile)) {
                    val msg = Message()
                    msg.what = 8
                    msg.arg1 = i
                    m3U8Task.handler.sendMessage(msg)
                } else {
                    val msg = Message()
                    msg.what = 16
                    msg.arg1 = i
                    m3U8Task.handler.sendMessage(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                r?.close()
                val msg = Message()
                msg.what = 16
                msg.arg1 = i
                m3U8Task.handler.sendMessage(msg)
            }
        }
    }
}
