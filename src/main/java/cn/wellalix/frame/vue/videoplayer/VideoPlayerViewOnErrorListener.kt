/*
 * Runs on the activity when parsing for parent.sign fails. If that sign is the one playing, it
 * stops the player and asks whether to retry. A 0 answer removes the sign from parsingSigns and
 * starts parsing again with the player's URL. In every case, the parser's player view is then
 * removed from frameWebParser.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.wellalix.config.App
import cn.wellalix.utils.textDialog
import androidx.appcompat.app.AppCompatActivity
import m.you.hou.R

class VideoPlayerViewOnErrorListener(
    // 父类
    val parent: ParseContext,
    // 错误提示
    val errorMsg: String?
) : (AppCompatActivity) -> Unit {

    override fun invoke(activity: AppCompatActivity) {
        if(parent.videoPlayerView.curSign == parent.sign) {
            parent.playerView.stop()
            App.withActivity(
                textDialog(
                    message = "解析失败：" + (errorMsg ?: "") + "\n，是否重试",
                    confirm = App.getString(R.string.confirm),
                    cancel = App.getString(R.string.cancel),
                    doit = {
                        if (it == 0) {
                            // 重试：重新解析
                            parent.videoPlayerView.parsingSigns.remove(parent.sign)
                            parent.videoPlayerView.startParserVideo(parent.sign, parent.playerView.nUrl)
                        }
                    }
                )
            )
        }
        // 移除解析器视图
        parent.videoPlayerView.frameWebParser.removeView(parent.playerView)
    }

}
