/*
 * Shows a selectable, padded TextView inside a ScrollView, titled by the caller; showPageContent
 * fills it from another page's content.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.widget.ScrollView
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.page.base.VuePage
import cn.wellalix.page.web.c.WebResItem
import com.google.gson.Gson
import m.you.hou.R

/**
 * 显示一段文字的界面：关于（m:about）、网页日志（m:logcat?sign=）、网页源码（m:code?sign=）
 */
class VueText(ctx: Context, name: String) : VuePage(ctx, null) {

    val textView = TextView(ctx)

    init {
        this.name = name
        textView.setTextIsSelectable(true)
        textView.setPadding(30, 30, 30, 30)
        setView(ScrollView(ctx).apply { addView(textView) })
    }

    /** 显示标识为 sign 的页面的内容 item：code 为源码，logcat 为加载的资源（每行一个地址） */
    fun showPageContent(sign: String, item: String) {
        // A missing page shows a message instead of content.
        val page = App.aty.getPage(sign) ?: return textView.setText(R.string.页面丢失)
        page.getPageContent(item) { content ->
            App.post {
                // The text is set inside App.post. For logcat, the content is parsed as a JSON
                // array of WebResItem and shown as one url per line; any other item is shown as
                // given.
                textView.text = if (item != "logcat") content
                else Gson().fromJson(content, Array<WebResItem>::class.java)?.joinToString("\n") { it.url }
            }
        }
    }
}
