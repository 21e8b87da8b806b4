/*
 * LitePal row for one home entry; add saves it and returns the same object for chained edits.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

/**
 * 首页项目
 */
class HomeItemSql(var name: String = "", var url: String = "", var icon: String = "") : LitePalSupport() {
    var id = 0L

    /**
     * 添加到首页：保存为新的一行，返回自身供编辑
     */
    fun add(): HomeItemSql {
        save()
        return this
    }
}
