/*
 * Opens one of two document addresses from string resources when a link is clicked.
 */
package cn.wellalix.config

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import cn.wellalix.utils.Manager
import m.you.hou.R

/**
 * 欢迎对话框中的链接：href 为文档的键（fuwu 服务协议，yinsi 隐私政策），点击打开对应文档
 */
class LinkClickSpan(private val urlSpan: URLSpan) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Any href other than "fuwu" opens url_yinsi.
        Manager.open(App.getString(if (urlSpan.url == "fuwu") R.string.url_fuwu else R.string.url_yinsi))
    }
}
