/*
 * LitePal row per video. The two record ids point to HistorySql and Bookmark rows, whose value
 * holds this row's sign.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 视频记录：播放列表、播放位置与进度；historyRecord / bookmarkRecord 为对应记录的 id，0 为无
 */
class VideoSql : LitePalSupport() {
    var id = 0L
    var name = ""
    var url = ""
    var info = ""
    var sign = ""
    var playListJson = ""
    var p2Json = ""
    var historyRecord = 0L
    var bookmarkRecord = 0L
    var curCatalogPosition = 0
    var curPlayPosition = 0
    var curPlayProgress = 0L
}
