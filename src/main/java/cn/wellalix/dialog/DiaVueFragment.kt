/*
 * Shows a page view full-screen in a dialog. newItem stores url and sign as arguments, and
 * onCreateView builds an empty frame and then runs LoadPageAction on this fragment.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import cn.wellalix.page.base.VuePage

/**
 * 在对话框中显示的功能界面（dia:X，窗口化时的 :X）：由 LoadPageAction 按参数 url、sign 建立
 */
class DiaVueFragment : DialogFragment() {

    // 显示的界面；地址没有对应界面时为 null
    var pageView: VuePage? = null
    private lateinit var root: FrameLayout

    companion object {
        /**
         * The values go into arguments rather than fields, so a fragment rebuilt by the system
         * still has them; sign may be null.
         */
        fun newItem(url: String, sign: String?): DiaVueFragment {
            val f = DiaVueFragment()
            f.arguments = Bundle().apply {
                putString("url", url)
                putString("sign", sign)
            }
            return f
        }
    }

    fun setView(view: View) {
        // root exists only after onCreateView; each call replaces the previous content.
        root.removeAllViews()
        root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // root is created before LoadPageAction runs, so setView can be used during that call.
        root = FrameLayout(inflater.context)
        LoadPageAction(this)()
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
