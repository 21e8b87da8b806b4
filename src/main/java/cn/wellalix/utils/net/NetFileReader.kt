package cn.wellalix.utils.net

import base.app.data.net.NetCallback
import cn.wellalix.config.App
import m.you.hou.R
import java.io.File
import java.io.FileInputStream

/**
 * 读取file文件
 */
internal class NetFileReader(net: NetItem, cb: NetCallback) : (Boolean)->Unit {
    private val net: NetItem = net
    private val callback: NetCallback = cb

    /**
     * The flag is the permission result; on denial the error is reported and nothing is read.
     */
    override fun invoke(Boolean:Boolean) {
        if(!Boolean) {
            callback.onResult(-1, App.getString(R.string.tips_noFileRead2WritePw), null)
            return
        }
        val path = net.url!!.removePrefix("file://")
        val exists = try {
            File(path).exists()
        } catch (e: Exception) {
            false
        }
        var html: String? = null
        if (exists)
            html = try {
                FileInputStream(File(path)).use { fis: FileInputStream ->
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    String(buffer, Charsets.UTF_8)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        // html stays null both when the file is missing and when reading threw, so both cases get
        // the same not-found message with the full URL.
        if (html == null)
            callback.onResult(-1, App.getString(R.string.找不到文件) + "：" + net.url!!, null)
        else
            callback.onResult(200, html, null)
    }

}
