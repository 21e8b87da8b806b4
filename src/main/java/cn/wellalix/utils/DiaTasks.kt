/*
 * Packs dialog calls as functions of BrowserActivity, so a caller can hand them to
 * App.withActivity and let DiaUtils build the dialog there. Each task only stores its arguments
 * and forwards them unchanged. The type aliases and factory functions are other names and argument
 * orders for the same three tasks.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity

/** 文本对话框（交给 App.withActivity），按下按钮回调其序号：0 btn1，1 btn2 */
class TextDialogTask(
    private val title: String?,
    private val msg: String,
    private val btn1: String,
    private val listener: ((Int) -> Unit)?,
    private val btn2: String?
) : (BrowserActivity) -> Unit {
    /**
     * This goes to the DiaUtils.text overload that makes btn1 the confirm button and btn2 the
     * cancel button. A null btn2 therefore leaves only one button.
     */
    override fun invoke(activity: BrowserActivity) = DiaUtils.text(title, msg, btn1, listener, btn2)
}

typealias DiaUtilsTextAction = TextDialogTask

typealias TextDialog = TextDialogTask

fun textDialog(message: String, confirm: String, cancel: String, doit: (Int) -> Unit) =
    TextDialogTask(null, message, confirm, doit, cancel)

/** 输入回调：两个输入框的文字 */
class InputListener(listener: (String, String) -> Unit) : (String, String) -> Unit by listener

typealias InputCallback = InputListener

typealias DiaUtilsInputListener = InputListener

typealias inputListener = InputListener

/** 输入对话框（交给 App.withActivity），参数同 DiaUtils.input */
class InputDialogTask(
    private val title: String?,
    private val hit: String?,
    private val text: String?,
    private val inputType: Int,
    private val hit2: String?,
    private val text2: String?,
    private val inputType2: Int?,
    private val confirm: String?,
    private val cancel: String?,
    private val onCancel: (() -> Unit)?,
    private val listener: (String, String) -> Unit
) : (BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) =
        DiaUtils.input(title, hit, text, inputType, hit2, text2, inputType2, confirm, cancel, onCancel, listener)
}

typealias DiaUtilsInput = InputDialogTask

typealias InputDialog = InputDialogTask

/** 两个输入框（nameKey / value 为提示，nameValue / typeValue 为文字）的输入对话框 */
fun inputDialog(
    hint: String, nameKey: String, nameValue: String?, code: Int, value: String, typeValue: String?,
    confirm: String, cancel: String, onInputListener: (String, String) -> Unit
) = InputDialogTask(hint, nameKey, nameValue, code, value, typeValue, null, confirm, cancel, null, onInputListener)

/** 单选菜单（交给 App.withActivity），参数同 DiaUtils.redio_mini */
class RadioMiniTask(
    private val dataList: List<*>,
    private val justId: Int,
    private val listener: (Int) -> Unit,
    private val title: String? = null,
    private val windowStyleInt: Int = 0,
    private val x: Float = 0f,
    private val y: Float = 0f
) : (BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) =
        DiaUtils.redio_mini(dataList, justId, listener, title, windowStyleInt, x, y)
}

typealias DiaUtilsRedioMini = RadioMiniTask

/**
 * width goes into windowStyleInt, which redio_mini reads as a width in dp.
 */
fun redioMiniDialog(dataList: List<*>, justId: Int, listener: (Int) -> Unit, width: Int, x: Float, y: Float) =
    RadioMiniTask(dataList, justId, listener, null, width, x, y)
