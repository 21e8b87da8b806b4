package cn.wellalix.frame.vue.videoplayer

import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.widget.VideoParserVue

/**
 * 一次解析：视频页、播放标识（目录-分集）与解析用的网页
 */
class ParseContext(val videoPlayerView: VideoPage, val sign: String, val playerView: VideoParserVue)
