/*
 * Clears the DiaWindow list and adds one row for each frame window that has a page. Each row is
 * named by the page keyword when that is set and by the page name otherwise, with the url shown as
 * its message. Windows without a page get no row, so row positions can differ from window indexes.
 */
package cn.wellalix.dialog

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.frame.WindowFt
import cn.wellalix.page.Page
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.nr19.u.UText
import m.you.hou.R

class RefreshWindowListAction(private val window: DiaWindow) : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        window.mList.clear()
        // A missing frame gives an empty list, and the selection then falls back to 0.
        val windows: List<WindowFt> = it.frame?.windows ?: ArrayList()
        for (ft in windows) {
            val page: Page? = ft.getPage()

            if (page != null) {
                window.mList.addItem(ListItem().apply {
                    name = if (page.PAGE_KEYWORD.isNotEmpty()) page.PAGE_KEYWORD else page.PAGE_NAME
                    msg = page.PAGE_URL
                    // The home url is checked before the page type. A web page gets a favicon
                    // address, a video page gets a fixed icon, and any other page gets no icon.
                    when {
                        page.PAGE_URL == "m:home" -> imgId = R.mipmap.ic_home_windowdia
                        page is WebPage -> {
                            // Falls back to the whole url when UText.Left returns null.
                            img = (UText.Left(page.PAGE_URL, 9, "/") ?: page.PAGE_URL) + "/favicon.ico"
                        }
                        page is VideoPage -> {
                            imgId = R.mipmap.ic_video
                        }

                    }
                })
            }
        }
        App.runOnUi(SetSelectedAction(window, it.frame?.selectedIndex ?: 0))


    }
}
