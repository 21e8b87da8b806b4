/*
 * Opens a small choice menu at the screen position of the long-pressed row of page.listPlayList.
 * The menu offers to view, open or copy the row's URL, or to parse it again. The chosen option
 * comes back as an index that follows the order of the four labels in data.
 */
package cn.wellalix.page.videoplayer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import m.you.hou.R
import cn.nr19.u.UView
import com.chad.library.adapter.base.BaseQuickAdapter
import lib.browser.util.UrlUtils

class PlayCatalogLongClickListener(private val page: VideoPage) :
    BaseQuickAdapter.OnItemLongClickListener {

    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int
    ): Boolean {
        // The coordinates are read before the callback is built, so the menu is anchored at the
        // pressed view.
        val x: Float = UView.getX(view)
        val y: Float = UView.getY(view)
        // pos is the menu choice and position is the long-pressed row; relative URLs are resolved
        // against page.videoSql.url.
        val lis: (pos: Int) -> Unit = { pos ->
            val url = UrlUtils.getAbsoluteUrl(
                page.listPlayList.list[position].url,
                page.videoSql.url
            )
            when (pos) {
                0 -> DiaUtils.alert(url)
                1 -> Manager.open(url)
                2 -> {
                    //拷贝视频地址
                    val context = App.getContext()
                    try {
                        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = url
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    App.toast(App.getString(R.string.tipsCopyComplete))
                }
                3 -> {
                    //重新解析
                    val sign =
                        "" + page.videoSql.curCatalogPosition + "-" + position
                    page.parsingSigns.remove(sign)
                    page.startParserVideo(
                        sign,
                        page.listPlayList.getItem(position).url
                    )
                }
            }
        }
        // These labels mean view, open, copy and re-parse the address. Their order must match the
        // indices 0 to 3 handled above.
        val data = arrayOf(
            "查看地址",
            "打开地址",
            "复制地址",
            "重新解析")
        DiaUtils.redio_mini(x, y, lis, *data)
        // Returning false reports the long press as not consumed.
        return false
    }
}
