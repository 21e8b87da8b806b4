/*
 * LitePal row for one m3u8 download; every field keeps its plain default until assigned and saved.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * m3u8 下载记录：tmpPath 为分段缓存目录，headers 为请求头 JSON
 */
class M3U8Sql : LitePalSupport() {
    var id = 0L
    var taskId = 0L
    var url = ""
    var fileName = ""
    var fileDir = ""
    var tmpPath = ""
    var headers = ""
    var curPos = 0
    var totalSize = 0
    var state = 0
}
