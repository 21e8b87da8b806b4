/*
 * Forwards a URL's cached text, if non-blank, to the listener as a cache hit. When isTimeout is
 * true, it also fetches the URL again through NetClient and stores a result with id 0 in the "net"
 * FileCache for cacheTime.
 */
package cn.wellalix.utils.net

import cn.wellalix.config.AppInfo
import core.app.helper.FileCache
import core.app.helper.net.NetClient
import tools.text.check.util.UiUtils
import java.io.File

class NetGetCallback(private val listener: (code: Int, response: String, isCache: Boolean) -> Unit, private val url: String, private val cacheTime: Long) : (isTimeout: Boolean, code: String?) -> Unit {
    override operator fun invoke(isTimeout: Boolean, code: String?) {

        if (!UiUtils.isBlank(code)) listener(0, code!!, true)

        // The listener can therefore be called twice: first with cached text flagged true, then
        // with the fresh result flagged false.
        if (isTimeout) {
            NetClient.get(url, fun(id: Int, content: String) {

                val isCache = false

                if (id == 0) { //只有正确时才保存
                    val dir = File(AppInfo.cachePath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    FileCache("net").put(url, cacheTime, content)
                }

                listener(id, content, isCache)
            })
        }
    }
}
