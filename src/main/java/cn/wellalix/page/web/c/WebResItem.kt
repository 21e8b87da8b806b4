package cn.wellalix.page.web.c

/**
 * 网页加载的资源：isVideo 为音视频
 */
class WebResItem(var url: String = "", var type: String = "", var isVideo: Boolean = false)
