/*
 * Full-screen DialogFragment built from a shared page layout with a back button, a title, an
 * optional right-hand button and a content frame. onCreateView inflates the layout and then runs
 * onInit, which is where subclasses fill it in. The stored listener runs on every dismissal.
 */
package lib.app.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import m.you.hou.R

/**
 * 对话框界面：标题栏（返回、标题、一个按钮）和内容。
 * 子类在 onInit 中用 setTitle、setView 填充界面；setListener 的回调在对话框关闭时执行。
 */
open class BaseDialog : DialogFragment() {

    lateinit var ctx: Context
    var onInit: (() -> Unit)? = null
    private var listener: (() -> Unit)? = null
    /**
     * Set only in onCreateView, so setTitle, setView and addButton throw if they are called
     * earlier.
     */
    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        ctx = requireContext()
        root = inflater.inflate(R.layout.vue_page, container, false)
        root.findViewById<View>(R.id.buttonBack).setOnClickListener { dismiss() }
        // Hidden before onInit, so a subclass that wants the button makes it visible there.
        addButton().visibility = View.GONE
        onInit?.invoke()
        return root
    }

    override fun onStart() {
        super.onStart()
        // The window layout is set after super.onStart, once the dialog window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setTitle(title: String) {
        root.findViewById<TextView>(R.id.ttName).text = title
    }

    fun setView(view: View) {
        root.findViewById<ViewGroup>(R.id.vueFrame).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** 标题栏右侧的按钮（默认隐藏） */
    fun addButton(): ImageView = root.findViewById(R.id.btnAdd)

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.invoke()
    }
}
