package cn.wellalix.config.item

/**
 * 名称与地址（网页图片、播放链接）
 */
class OItem(var name: String = "", var url: String = "")
