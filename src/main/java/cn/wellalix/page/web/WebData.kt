/*
 * Holds the changing load state of one engine's page. Both resource lists are copy-on-write, so
 * code that iterates them sees a snapshot while other threads add items.
 */
package cn.wellalix.page.web

import cn.wellalix.config.type.State
import cn.wellalix.page.web.c.WebResItem
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 内核的页面数据：资源在后台线程中加入
 */
class WebData {
    var progress = 0
    var state = State.ready
    var url = ""
    var headColor = 0
    // 本次加载已注入脚本
    var isPutStateScript = false
    val resList = CopyOnWriteArrayList<WebResItem>()
    // 拦截的广告
    val adblockCompleteData = CopyOnWriteArrayList<WebResItem>()
}
