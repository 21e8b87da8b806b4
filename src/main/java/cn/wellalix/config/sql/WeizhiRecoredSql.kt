/*
 * LitePal row; can is false unless passed to the constructor.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 位置权限记录：domain 是否允许获取位置
 */
class WeizhiRecoredSql(var name: String = "", var domain: String = "", var can: Boolean = false) : LitePalSupport() {
    var id = 0L
}
