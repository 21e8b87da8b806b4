/*
 * Invoked with false, it alerts a message that file access is missing. With true, it writes every
 * bookmark from catalog 0 down as a simple bookmark HTML page named bookmark_ followed by the
 * yyyyMMdd date. It then alerts the completion message with the file path.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import java.text.SimpleDateFormat
import java.io.File
import java.util.Date
import cn.nr19.u.UFile
import m.you.hou.R

object EchoHtmlCallback :(Boolean) -> Unit{
    override fun invoke(p1:Boolean) {
        DiaUtils.alert(
        if (!p1) {
            App.getString(R.string.tips_noFileRead2WritePw)
        } else {
            val fileSp = AppInfo.exportPath
            val time = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
            // exportPath is joined with the name directly, so it must end with a separator.
            val file = fileSp + "bookmark_" + time + ".html"
            File(AppInfo.exportPath).mkdirs()
            UFile.writeStringFile(
                file,
                ("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
                        + "<TITLE>Bookmarks</TITLE>\n"
                        + "<H1>Bookmarks</H1>\n"
                        + "<dl>\n"
                        + RecordUtils.bookmarksToHtml(0) + "\n"
                        + "</dl>\n")
            )
            App.getString(R.string.tips_write_file_complete) +"\n\n"+file
        })
    }
}
