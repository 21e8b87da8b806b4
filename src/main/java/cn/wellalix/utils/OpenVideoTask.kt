/*
 * Opens a saved video in a new VideoPage, passing only the record id as sqlId so the page reads
 * the rest itself. The name shows at once, and PAGE_URL is the fixed marker video.
 */
package cn.wellalix.utils

import android.os.Bundle

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.page.videoplayer.VideoPage

/**
 * 打开保存的视频（书签、历史）：视频页读取记录，从记下的分集与进度继续
 */
class OpenVideoTask(private val video: VideoSql) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) {
        val page = VideoPage()
        page.arguments = Bundle().apply { putLong("sqlId", video.id) }
        page.PAGE_NAME = video.name
        page.PAGE_URL = "video"
        aty.addPage(page)
    }
}
