package lib.app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * 对话框：标题和内容；子类在 onInit 中用 setTitle、setView 建立内容
 */
open class BaseDialog : DialogFragment() {

    var onInit: (() -> Unit)? = null

    val ctx: Context
        get() = requireContext()

    private lateinit var title: TextView
    private lateinit var content: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        title = TextView(inflater.context)
        title.textSize = 17f
        title.setPadding(40, 30, 40, 10)
        content = FrameLayout(inflater.context)
        root.addView(title)
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        onInit?.invoke()
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setView(view: View) {
        content.removeAllViews()
        content.addView(view)
    }
}
