// Stand-in for DKPlayer's ControlWrapper: what a control component may read from and do to the
// player it is attached to.
package com.dueeeke.videoplayer.controller

import com.dueeeke.videoplayer.player.VideoView

class ControlWrapper(private val player: VideoView) {
    val duration get() = player.duration
    val isPlaying get() = player.isPlaying
    val isTinyScreen get() = player.isTinyScreen
    val bufferedPercentage get() = player.bufferedPercentage

    fun seekTo(position: Long) = player.seekTo(position)
}
