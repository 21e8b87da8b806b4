/*
 * LitePal row that keeps links, folders, videos and other entries in one table, distinguished only
 * by type.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 书签：type 2 链接，15 栏目（catalog 指向所在栏目的 id，0 为根目录），8 视频（value 为 VideoSql.sign），5 表情
 */
class Bookmark : LitePalSupport() {
    var id = 0L
    var name = ""
    var url = ""
    var img = ""
    var value = ""
    var type = 0
    var catalog = 0
    var position = 0
    var time = 0L
}
