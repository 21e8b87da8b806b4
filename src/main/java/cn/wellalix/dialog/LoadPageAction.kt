/*
 * Gives the fragment its content from its arguments: either a page built from "url" and the
 * optional "sign", or an error view with the missing-page text when the url is absent or no page
 * is created.
 */
package cn.wellalix.dialog

import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import lib.base.utils.createPage
import lib.base.utils.errorView
import m.you.hou.R

class LoadPageAction(val fragment: DiaVueFragment) : () -> Unit {
    override fun invoke() {
        val url: String? = fragment.arguments?.getString("url")

        if (url == null) {
            fragment.setView((View.inflate(fragment.requireContext(), R.layout.page_error, null) as TextView).apply {
                text = App.getString(R.string.页面丢失)
            })
        } else {
            val page = fragment.requireContext()
                .createPage(url, fragment.arguments?.getString("sign"))


            // Only a created page is stored as pageView, and both error paths leave that field
            // unchanged.
            if (page != null) {
                page.setOnOpenPageListener(OpenPageAction(this))
                page.setDialogMode(true)
                fragment.setView(page)
                fragment.pageView = page
            } else
                fragment.setView(fragment.requireContext().errorView(App.getString(R.string.页面丢失)))

        }
    }
}
