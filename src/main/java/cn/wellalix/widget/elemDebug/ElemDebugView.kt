/*
 * Panel over a web page that switches the page's WebView in and out of element-debug selection and
 * shows whatever code is passed to setCode. The close button removes the panel through
 * WebUtils.closeElemView.
 */
package cn.wellalix.widget.elemDebug

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.wellalix.page.web.WebPage
import m.you.hou.R

/**
 * 元素调试面板：选择模式下点网页元素，显示它的代码
 */
class ElemDebugView(context: Context, private val page: WebPage) : LinearLayout(context) {

    private val btnSelect: TextView

    init {
        View.inflate(context, R.layout.view_elem_debug, this)
        orientation = VERTICAL
        btnSelect = findViewById(R.id.btnSelect)
        btnSelect.setOnClickListener {
            val web = page.mWeb ?: return@setOnClickListener
            // When the page has no WebView, the click does nothing. The mode is chosen from the
            // button's current selected state, so the flip in setSelectButtonState must come after
            // it.
            if (btnSelect.isSelected) web.closeElementDebugMode() else web.ininElementDebugMode()
            setSelectButtonState(!btnSelect.isSelected)
        }
        findViewById<View>(R.id.close).setOnClickListener { WebUtils.closeElemView(page) }
    }

    fun setSelectButtonState(selected: Boolean) {
        btnSelect.isSelected = selected
        btnSelect.alpha = if (selected) 1f else 0.5f
    }

    /** 显示所选元素的代码 */
    fun setCode(code: String) {
        findViewById<TextView>(R.id.tvCode).text = code
    }
}
