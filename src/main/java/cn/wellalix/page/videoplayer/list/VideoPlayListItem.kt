/*
 * One episode entry: a name and an address, plus an isSelect flag that starts as false.
 */
package cn.wellalix.page.videoplayer.list

/**
 * 分集：名称、地址，isSelect 为正在播放
 */
class VideoPlayListItem(var name: String, var url: String) {
    var isSelect = false
}
