package app.core.dialog

import android.content.Context
import cn.wellalix.utils.DiaUtils

/** 一个输入框的对话框（建在当前界面 context 上），按确定回调输入的文字 */
fun inputText(@Suppress("UNUSED_PARAMETER") context: Context, title: String, text: String?, listener: (String) -> Unit) =
    DiaUtils.input(title, text = text) { s, _ -> listener(s) }
