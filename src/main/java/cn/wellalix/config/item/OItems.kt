package cn.wellalix.config.item

/**
 * 一组名称与地址（视频的一个播放源及其分集）
 */
class OItems(var name: String = "", var list: List<OItem> = ArrayList())
