/*
 * openInput reuses the row with the same value, refreshing its time.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 搜索记录
 */
class SearchHistorySql : LitePalSupport() {
    var id = 0
    var value = ""
    var time = 0L
}
