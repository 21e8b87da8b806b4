package common.app.parser.video.code

/**
 * 播放链接：地址、名称（解析出的类型或序号）与请求头
 */
class VideoCode(var url: String, var name: String, var headers: Map<String, String>)
