/*
 * LitePal row for one visit; all fields stay empty or zero until set.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 历史记录：type 2 网页，8 视频（value 为 VideoSql.sign）
 */
class HistorySql : LitePalSupport() {
    var id = 0
    var name = ""
    var url = ""
    var imgUrl = ""
    var value = ""
    var type = 0
    var time = 0L
}
