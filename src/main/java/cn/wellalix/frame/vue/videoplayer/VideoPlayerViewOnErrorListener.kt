package cn.wellalix.frame.vue.videoplayer

import cn.wellalix.config.App
import cn.wellalix.utils.textDialog
import k.b.k.e
import m.you.hou.R

class VideoPlayerViewOnErrorListener(
    // 父类
    val parent: ParseContext,
    // 错误提示
    val errorMsg: String?
) : (e) -> Unit {

    override fun invoke(it: e) {
        // Playback stops and the dialog appears only if this sign is the source now playing. The
        // parser view is removed in every case.
        if(parent.videoPlayerView.playItemSign == parent.sign) {
            parent.playerView.stop()
            App.showDialog(
                textDialog(
                    message = "解析失败：" + (errorMsg ?: "") + "\n，是否重试",
                    confirm = App.getString(R.string.confirm),
                    cancel = App.getString(R.string.cancel),
                    doit = {
                        if (it == 0) {
                            throw NullPointerException()
                        }
                    }
                )
            )
        }
        // 移除解析器视图
        parent.videoPlayerView.frameWebParser.removeView(parent.playerView)
    }

}
