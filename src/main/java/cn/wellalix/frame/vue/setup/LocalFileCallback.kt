/*
 * Imports a local rule file the user has picked. Given a path, it checks that the file exists,
 * then works on a background thread: it derives a rule name from the path, reads the whole file as
 * UTF-8 text and passes it to AdManager.importFile with an empty url. If the import succeeds, the
 * owning VueSetupAdblockFileRule page rebuilds its list through reList. Any failure after the
 * first check shows the error toast.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.utils.ad.AdManager
import cn.wellalix.config.App
import java.io.File
import java.io.FileInputStream
import m.you.hou.R

/**
 * The page passes itself in, so a successful import can refresh its list.
 */
class LocalFileCallback(private val page: VueSetupAdblockFileRule) : (String) -> Unit {
    override fun invoke(p1: String) {
        // This first check runs on the calling thread. A path that does not exist, or whose check
        // throws, ends here with no toast.
        val exists = try { File(p1).exists() } catch (e: Exception) { false }
        if (!exists) {
            return
        }
        App.runInBackground {
            var ret = false
            // The file is checked again in the background. If it is gone by now, ret stays false
            // and the error toast is shown.
            val c = try { File(p1).exists() } catch (e: Exception) { false }
            if (c) {
                // The name is the last path segment with any query removed, e.g.
                // "/sdcard/rules/easy.txt?v=2" becomes "easy.txt". The timestamp name below is
                // used only if this block throws.
                var name: String? = try{
                    var filename=p1
                    if (filename.contains("?")) {
                        filename = filename.substring(0, filename.indexOf("?") )
                    }
                    if (filename.lastIndexOf("/") != -1) {
                        filename = filename.substring(filename.lastIndexOf("/") + 1)
                    }
                    filename
                }catch (e: Exception){
                    null
                }
                if(name==null){
                    // Fallback name from epoch seconds as hours:minutes:seconds, where hours are
                    // total hours (not wrapped at 24), each padded to two digits. For example,
                    // 3725 gives "rule - 01:02:05.txt". The hour part is dropped when it is zero.
                    name = "rule - "+(System.currentTimeMillis()/1000).run {
                        val seconds=this%60
                        val minutes=this/60%60
                        val hours=this/3600
                        val time= StringBuilder()
                            .apply {
                                if(hours!=0L){
                                append(hours)
                                append(':')
                            }
                            }.append(minutes).append(':').append(seconds).toString().run {
                                var str=""
                                val ls = this.split(":")
                                for (i in ls.indices){
                                    var k=ls[i]
                                    if(k.length==1){
                                        k="0$k"
                                    }
                                    str+=k
                                    if(i < ls.size - 1 ){
                                        str+=":"
                                    }
                                }
                                str
                            }
                        "$time.txt"
                    }

                }
                var txt: String? = null
                if (try { File(p1).exists() } catch (e: Exception) { false }) {
                    try {
                        val file = File(p1)
                        // The file is read in one call into a buffer sized by available() and
                        // decoded as UTF-8, and the stream is closed either way. txt stays null if
                        // reading throws, and nothing is imported.
                        txt = FileInputStream(file).use { `in` ->
                        val bytes = ByteArray(`in`.available())
                        `in`.read(bytes)
                        String(bytes, Charsets.UTF_8)
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                // The empty second argument is the url, where the network path in
                // VueSetupAdblockFileRule passes its source URL. ret is true only when the text
                // was read and importFile returns true.
                ret = txt != null && AdManager.importFile(
                    name
                    ,""
                    ,txt
                )
            }
            if (ret) {
                page.reList()
            } else {
                App.toast(App.getString(R.string.tips_error))
            }
        }
    }
}
