/*
 * Reads the whole file at the given path, parses it with Jsoup, imports its body into the view's
 * catalog, then reloads the view. A missing or unreadable file leaves html null, and an
 * empty-content alert is shown instead.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import java.io.File
import java.io.FileInputStream
import org.jsoup.Jsoup

class ImportFileReader(private val view: BookmarkListView) : (String) -> Unit{
    override fun invoke(p1:String) {
        var html :String? = null
        try {
            val file = File(p1)
            if (file.exists()){
                try {
                    val fis = FileInputStream(file)
                    // The buffer is sized by available(), and a single read fills it.
                    val buffer = ByteArray(fis.available())
                    // 读完即关闭文件
                    fis.use { it.read(buffer) }
                    // Without a charset argument, the bytes are decoded with the platform default,
                    // which is UTF-8 on Android.
                    html = String(buffer)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }catch (_:Exception){
        }
        if (html != null){
            val checkedId = view.catalogId
            val doc = Jsoup.parse(html)
            // Imported bookmarks go under this view's catalog.
            RecordUtils.importBookmarks(doc.body(),checkedId)
            view.loadList()
        }else{
            DiaUtils.alert(App.getString(m.you.hou.R.string.内容为空))
        }
    }
}
