/*
 * Reader mode fragment. It finds the source page by the pageSign argument, asks it for its
 * content, and shows the title and text in a selectable, scrolling TextView. The text is filled in
 * later through App.post, after which onRefreshPage reports the new page name.
 */
package cn.wellalix.page.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.page.Page
import m.you.hou.R
import org.jsoup.Jsoup

/**
 * 阅读模式：只显示来源页面（参数 pageSign 所指）的标题和正文
 */
class ReaderPage : Page() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        text.setTextIsSelectable(true)
        text.setPadding(40, 40, 40, 40)
        text.textSize = 18f
        val page = App.aty.getPage(arguments?.getString("pageSign") ?: "")
        if (page == null) text.setText(R.string.页面丢失)
        else {
            PAGE_URL = page.PAGE_URL
            page.getPageContent("code") { html ->
                val doc = Jsoup.parse(html)
                // Headings, paragraphs, list items and pre blocks are taken in document order, and
                // blank ones are dropped. If none remain, the whole body text is used. For
                // example, an h1 holding T followed by a p holding a gives T and a separated by a
                // blank line.
                val blocks = doc.select("h1,h2,h3,h4,p,li,pre").map { it.text() }.filter { it.isNotBlank() }
                App.post {
                    PAGE_NAME = doc.title()
                    text.text = PAGE_NAME + "\n\n" + (if (blocks.isEmpty()) doc.body().text() else blocks.joinToString("\n\n"))
                    onRefreshPage()
                }
            }
        }
        return ScrollView(inflater.context).apply { addView(text) }
    }
}
