/*
 * Base view for a function screen. init inflates getLayout() into itself and wires buttonBack, and
 * setView places content inside vueFrame. The dialog flag switches the back button from
 * Manager.goBack to onOpenPageListener. Setting name also updates ttName.
 */
package cn.wellalix.page.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.utils.Manager
import m.you.hou.R

/**
 * 功能界面：显示为窗口中的一页（VuePageFt），或显示在对话框中（DiaVueFragment）
 * 界面布局由 getLayout() 给出，其中 vueFrame 放置 setView 的内容，ttName 显示名称，
 * buttonBack 返回，btnAdd 为界面自己的按钮。
 */
open class VuePage(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs) {

    // 在对话框中显示
    var dialog = false

    // 界面打开了新页面：对话框中显示时，对话框随之关闭
    var onOpenPageListener: (() -> Unit)? = null

    var name: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.ttName)?.text = value
        }

    init {
        // getLayout() is called from the constructor. A subclass override therefore runs before
        // that subclass's own fields are initialized and must not rely on them.
        View.inflate(ctx, getLayout(), this)
        findViewById<View>(R.id.buttonBack)?.setOnClickListener {
            if (dialog) onOpenPageListener?.invoke() else Manager.goBack()
        }
    }

    open fun getLayout(): Int = R.layout.vue_page

    fun setView(view: View) {
        // Without a vueFrame the content goes straight into this view. The view is first detached
        // from any old parent, since Android allows a view only one parent.
        val frame = findViewById<ViewGroup>(R.id.vueFrame) ?: this
        (view.parent as? ViewGroup)?.removeView(view)
        frame.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getBtnAdd(): View? = findViewById(R.id.btnAdd)

    @JvmName("openPageListener")
    fun setOnOpenPageListener(listener: () -> Unit) {
        onOpenPageListener = listener
    }

    fun setDialogMode(dialog: Boolean) {
        this.dialog = dialog
    }

    /** 重新读取界面数据 */
    open fun reload() {}
}
