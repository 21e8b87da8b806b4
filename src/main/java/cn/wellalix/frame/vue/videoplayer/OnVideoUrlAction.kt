/*
 * Handles one candidate video link found while parsing the source identified by parent.sign. Links
 * whose URL is already stored under that sign are skipped. For the types mp4, avi and wmv, it
 * opens a connection and rejects the link unless the content type contains video. Accepted links
 * are stored as VideoCode entries in parsedUrls under the sign. The first link also starts the
 * player's stop timer and, if its sign is currently playing, is shown and played on the activity.
 * Later links are only added to the visible list. Any exception is printed and the link is
 * dropped.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem
import androidx.appcompat.app.AppCompatActivity
import common.app.parser.video.code.VideoCode
import lib.common.util.ui.UiUtils
import kotlin.jvm.internal.Ref
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class OnVideoUrlAction(
    // 父类
    val parent: ParseContext,
    // 类型
    val typeRef: Ref.ObjectRef<String>,
    // 链接
    val link: String,
    // 请求头
    val hander: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        try {
            val malData = parent.videoPlayerView
                .parsedUrls[parent.sign]
            var isError = false
            if (malData!=null && malData.isNotEmpty()) {
                // 如果没有解析类型，就把序号设为类型
                if (UiUtils.isEmpty(typeRef.element)) {
                    // When earlier links exist and no type was given, the type becomes the current
                    // count; for example, two stored links give "2". typeRef is shared, so the
                    // holder sees this change.
                    typeRef.element = malData.size.toString()
                }
                // 根据URL去重
                for (it in malData) {
                    // Only the URL is compared, so the same link under a different type is still
                    // skipped.
                    if (it.url == link) {
                        // 发现重复返回
                        return
                    }
                }
            }
            // 分类过滤
            when (typeRef.element) {
                "mp4","avi","wmv" -> {
                    val url = URL(link)
                    val connection: URLConnection = url.openConnection()
                    // 获取MIME类型；只读类型，读完即断开连接
                    val contentType: String = try { connection.contentType } finally { (connection as? HttpURLConnection)?.disconnect() }

                    // Only these three types are checked. Any other type, including a count set
                    // above, passes without a request.
                    if (!contentType.contains("video")) {
                        isError = true
                    }
                }
            }
            if(isError) return
            // action is assigned in both branches below and is run with the activity at the end.
            val action: (AppCompatActivity) -> Unit

            when {
                (malData==null) || (malData.size == 0) -> {
                    // 如果没有解析类型，就把序号设为类型
                    if (UiUtils.isEmpty(typeRef.element)) {
                        // A first link with no type gets "0", which matches the count rule above
                        // for an empty list.
                        typeRef.element = "0"
                    }
                    // 如果这里为空说明malData没有创建过
                    // 创建并存入parsedUrls
                    val playerData = mutableListOf(
                        VideoCode(
                            link,
                            typeRef.element,
                            hander
                        )
                    )
                    parent.videoPlayerView.parsedUrls.put(
                        parent.sign,
                        playerData
                    )
                    parent.playerView.nStopTime.start(2, 5000)

                    action = {
                        // 第一个结果：正在播放这一项时显示并播放
                        if (parent.videoPlayerView.curSign == parent.sign) {
                            val item = IListItem(typeRef.element)
                            item.url = link
                            item.t = parent.sign
                            parent.videoPlayerView.listItemCode.addItem(item)
                            parent.videoPlayerView.listItemCode.visibility = android.view.View.VISIBLE
                            // Index 0 is this link, since it is the only entry stored for the sign
                            // so far.
                            parent.videoPlayerView.playCode(0)
                        }
                    }
                }
                else -> {
                    // 否则直接添加
                    malData.add(
                        VideoCode(
                            link,
                            typeRef.element,
                            hander
                        )
                    )
                    parent.videoPlayerView.parsedUrls.put(
                        parent.sign,
                        malData
                    )

                    action = {
                        // 如果当前播放源是这里
                        if (parent.videoPlayerView
                                .curSign == parent.sign) {
                            // 添加到列表显示
                            val item = IListItem(typeRef.element)
                            item.url = link
                            // curSign equals parent.sign here because of the check above, so later
                            // items carry the same tag as the first.
                            item.t = parent.videoPlayerView.curSign
                            parent.videoPlayerView.listItemCode.addItem(
                                item
                            )
                        }

                    }
                }
            }

            App.withActivity(
                action
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
