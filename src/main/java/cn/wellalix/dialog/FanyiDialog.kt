/*
 * Asks for a piece of text in a plain dialog and, when confirm is pressed, hands the typed text to
 * WidgetUtils.fanyi; cancel just closes the dialog.
 */
package cn.wellalix.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cn.wellalix.utils.WidgetUtils
import m.you.hou.R

/**
 * 翻译一段文字（不是网页的页面）：输入的文字交给 WidgetUtils.fanyi
 */
class FanyiDialog : DialogFragment() {

    /**
     * The EditText is built fresh on each call and captured by the confirm lambda, so its text is
     * read only at the moment confirm is pressed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val edit = EditText(requireContext())
        return AlertDialog.Builder(requireContext()).setTitle(R.string.fanyi).setView(edit)
            .setPositiveButton(R.string.confirm) { _, _ -> WidgetUtils.fanyi(edit.text.toString()) }
            .setNegativeButton(R.string.cancel, null).create()
    }
}
