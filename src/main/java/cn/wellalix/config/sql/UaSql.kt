/*
 * LitePal row that pairs a name with a value; id defaults to 0.
 */
package cn.wellalix.config.sql

import org.litepal.crud.LitePalSupport

class UaSql(var name: String = "", var value: String = "") : LitePalSupport() {
    var id = 0L
}
