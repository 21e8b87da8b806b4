/*
 * LitePal row for one rule file; LitePalSupport supplies save and delete, and every field has a
 * default.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 广告规则文件：name 为规则目录下的文件名，sign 为其 MD5；subscribeUrl 为空即本地规则，subscribeTime 为 -1 即更新中
 */
class AdSubscribeSql : LitePalSupport() {
    var id = 0
    var name = ""
    var sign = ""
    var subscribeUrl = ""
    var subscribeTime = 0L
    var stop = false
    var size = 0
}
