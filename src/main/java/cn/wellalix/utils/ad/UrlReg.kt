package cn.wellalix.utils.ad

/**
 * 解析后的请求网址
 *  url 小写的网址
 *  dns 主机名及其各级上级域名，最具体的在前
 *  sss 网址按 / 分开的各段
 *  ftype 由扩展名推测的资源类型：1 脚本，3 图片，5 样式表，9 音视频，D 网页，0 其他
 */
class UrlReg(val url: String, val dns: List<String>, val sss: List<String>, val ftype: String)
