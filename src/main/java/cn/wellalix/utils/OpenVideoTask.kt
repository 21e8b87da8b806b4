package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.sql.VideoSql

/**
 * 打开保存的视频（书签）：视频页还没有加入时，经路由打开它的地址
 */
class OpenVideoTask(private val video: VideoSql) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) = Manager.open(video.url)
}
