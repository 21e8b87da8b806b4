/*
 * Two kinds of report from a web player: fullscreen toggles and progress updates.
 */
package cn.wellalix.frame.vue.videoplayer

/**
 * 网页播放器报告的视频信息
 */
enum class VideoInfoType {
    info_fullscreen_change, info_progress_change
}
