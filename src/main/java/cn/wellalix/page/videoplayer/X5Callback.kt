/*
 * When X5 playback is picked but unavailable, shows a toast and checks the default-mode button
 * instead.
 */
package cn.wellalix.page.videoplayer

import cn.wellalix.config.App
import m.you.hou.R

/**
 * 没有 X5 内核时选了 X5 播放：提示后改回默认播放器
 */
class X5Callback(private val listener: ModeCheckedChangeListener) : Runnable {
    override fun run() {
        App.toast("X5 内核不可用，使用默认播放器")
        listener.page.framePlayMode.check(R.id.modeDefault)
    }
}
