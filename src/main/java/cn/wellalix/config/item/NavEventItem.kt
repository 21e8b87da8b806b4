/*
 * Plain data holder; every field starts empty or zero.
 */
package cn.wellalix.config.item

/**
 * 页面事件：显示在导航栏上的按钮
 */
class NavEventItem {
    // 所属页面的 PAGE_SIGN
    var page = ""
    var sign = ""
    var icon = ""
    var btn = 0
    // 点击执行的功能，如 page:showVidoes
    var funt = ""
}
