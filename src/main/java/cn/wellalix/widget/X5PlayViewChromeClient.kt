/*
 * Watches X5 page loading progress and, once it reaches 100, hands a ProgressChangedAction built
 * from this client to the current activity.
 */
package cn.wellalix.widget

import cn.wellalix.config.App

import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * X5 播放页：加载完成时按设定的倍速播放
 */
class X5PlayViewChromeClient(val playView: X5PlayView) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (newProgress == 100) App.withActivity(ProgressChangedAction(this))
    }
}
