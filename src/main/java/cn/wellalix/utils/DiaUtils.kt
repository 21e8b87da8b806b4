/*
 * Builds AlertDialogs on the current activity through App.withActivity, and every public helper
 * ends in the private dialog function. Button handlers report choices as indices or field texts,
 * and a null listener leaves a button that only closes the dialog. input and input_catalog stack
 * EditTexts in a vertical box. redio_mini turns arrays, lists and list items into names and can
 * place and size its window. listBatchSelectEditer puts checkbox rows in a grid and returns the
 * checked items in list order.
 */
package cn.wellalix.utils

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.nr19.u.view.list.i.IListItem
import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListItem
import m.you.hou.R

/**
 * 对话框工具：对话框都建在当前界面上，在界面线程中显示
 */
object DiaUtils {

    /** 在当前界面上建好并显示对话框，显示后交给 shown */
    private fun dialog(shown: (AlertDialog) -> Unit = {}, build: AlertDialog.Builder.(Context) -> Unit) =
        App.withActivity { shown(AlertDialog.Builder(it).apply { build(it) }.show()) }

    /**
     * 文本对话框。给了按钮名时，按下第 i 个按钮回调 i（0 confirmName，1 cancelName，2 btn2）；
     * 没给按钮名时显示确定、取消，只有确定回调（0）。
     * text 为 CharSequence? 只是让 text(msg, ...) 的几种写法都选下面那个重载。
     */
    fun text(
        title: String? = null, text: CharSequence?, confirmName: String? = null, cancelName: String? = null,
        btn2: String? = null, listener: ((Int) -> Unit)? = null
    ) = dialog {
        // A null title or text leaves that part out of the dialog.
        setTitle(title)
        setMessage(text)
        // Without confirmName, the default confirm label is used; text("Delete?", listener = l)
        // shows confirm and cancel, and only confirm reports 0.
        setPositiveButton(confirmName ?: App.getString(R.string.confirm)) { _, _ -> listener?.invoke(0) }
        // The default cancel appears only when no names were given; confirmName set with
        // cancelName null gives a single button.
        if (confirmName == null) setNegativeButton(R.string.cancel, null)
        else if (cancelName != null) setNegativeButton(cancelName) { _, _ -> listener?.invoke(1) }
        // The neutral button reports 2 whether or not a cancel button exists.
        if (btn2 != null) setNeutralButton(btn2) { _, _ -> listener?.invoke(2) }
    }

    fun text(msg: String, leftBtn: String? = null, rightBtn: String? = null, listener: ((Int) -> Unit)? = null) =
        text(null, msg, leftBtn, rightBtn, null, listener)

    fun text(title: String?, msg: String, btn0: String, listener: ((Int) -> Unit)?, btn1: String?) =
        text(title, msg, btn0, btn1, null, listener)

    /** 确定、取消，只有确定回调 */
    fun text(msg: String, listener: (DialogInterface, Int) -> Unit) = dialog {
        setMessage(msg)
        setPositiveButton(R.string.confirm, listener)
        setNegativeButton(R.string.cancel, null)
    }

    /** 提示对话框，只有确定按钮 */
    fun alert(msg: String) = dialog {
        setMessage(msg)
        setPositiveButton(R.string.confirm, null)
    }

    fun toast(msg: String) = App.toast(msg)

    /** 显示 view 的对话框，显示后交给 init（对话框，其界面） */
    fun newView(view: View, init: (AlertDialog, Context) -> Unit) =
        dialog({ init(it, it.context) }) { setView(view) }

    /**
     * Each call appends one field to box, so the order of the calls sets the order of the fields
     * from top to bottom.
     */
    private fun edit(box: LinearLayout, hit: String?, text: String?, inputType: Int) = EditText(box.context).also {
        it.hint = hit
        it.setText(text)
        it.inputType = inputType
        box.addView(it)
    }

    private fun box(ctx: Context) = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        // 20 dp on the sides and 10 dp on top, converted with the screen density; at density 3, p
        // is 60 px and the top padding is 30 px.
        val p = (20 * ctx.resources.displayMetrics.density).toInt()
        setPadding(p, p / 2, p, 0)
    }

    /**
     * 输入对话框：一个输入框，给了 hit2 时两个。按确定回调两个输入框的文字（没有第二个时为 ""），
     * 按取消调 onCancel
     */
    fun input(
        title: String?, hit: String? = "", text: String? = "", inputType: Int = InputType.TYPE_CLASS_TEXT,
        hit2: String? = null, text2: String? = null, inputType2: Int? = null,
        confirm: String? = null, cancel: String? = null, onCancel: (() -> Unit)? = null,
        listener: (String, String) -> Unit
    ) = dialog { ctx ->
        val box = box(ctx)
        val edit = edit(box, hit, text, inputType)
        // The second field is added only when hit2 is non-null, and without inputType2 it uses the
        // first field's input type.
        val edit2 = if (hit2 != null) edit(box, hit2, text2, inputType2 ?: inputType) else null
        setTitle(title)
        setView(box)
        setPositiveButton(confirm ?: App.getString(R.string.confirm)) { _, _ ->
            listener(edit.text.toString(), edit2?.text?.toString() ?: "")
        }
        // onCancel runs only for this button; closing the dialog with back or a tap outside
        // doesn't call it.
        setNegativeButton(cancel ?: App.getString(R.string.cancel)) { _, _ -> onCancel?.invoke() }
    }

    fun input(title: String, hit: String, inType: Int, listener: (String, String) -> Unit) =
        input(title, hit, "", inType, listener = listener)

    /** text 为 CharSequence? 只是让 input(title, hit, text) 选上面那个重载 */
    fun input(title: String?, text: CharSequence?, hits: String?, listener: (String, String) -> Unit) =
        input(title, hit = hits, text = text?.toString(), listener = listener)

    /**
     * 书签对话框：三个输入框和一个栏目按钮。按栏目按钮交给 selectCatalog（按钮，栏目 id，栏目名，改栏目的回调）；
     * 按确定回调三个输入框的文字和栏目 id
     */
    fun input_catalog(
        title: String, hit0: String, hit1: String, hit2: String, text0: String?, text1: String?, text2: String?,
        catalogId: Int, catalogName: String, confirm: String, cancel: String,
        selectCatalog: (View, Int, String, (Int, String) -> Unit) -> Unit,
        listener: (String, String, String, Int) -> Unit
    ) = dialog { ctx ->
        var id = catalogId
        // id is a local variable shared by the catalog button and confirm, so confirm reports
        // whatever catalog was picked last.
        val box = box(ctx)
        // The three fields appear in the order 0, 1, 2, above the catalog button.
        val edits = listOf(edit(box, hit0, text0, InputType.TYPE_CLASS_TEXT), edit(box, hit1, text1, InputType.TYPE_CLASS_TEXT),
            edit(box, hit2, text2, InputType.TYPE_CLASS_TEXT))
        val button = Button(ctx)
        button.text = catalogName
        // selectCatalog gets the current id and button text; its callback updates both, so the
        // next pick starts from the last choice.
        button.setOnClickListener { v ->
            selectCatalog(v, id, button.text.toString()) { i, name ->
                id = i
                button.text = name
            }
        }
        box.addView(button)
        setTitle(title)
        setView(box)
        // Reports the latest id: catalogId 3 changed to 7 through the button gives 7.
        setPositiveButton(confirm) { _, _ ->
            listener(edits[0].text.toString(), edits[1].text.toString(), edits[2].text.toString(), id)
        }
        // Cancel only closes; listener isn't called.
        setNegativeButton(cancel, null)
    }

    /**
     * Other types use toString, and a null item or a null name gives "".
     */
    private fun name(item: Any?): String = when (item) {
        is IListItem -> item.name
        is ListItem -> item.name
        else -> item?.toString()
    } ?: ""

    /** 菜单项的名称：文字、IListItem、ListItem，或它们的数组、列表 */
    private fun names(data: Any?): List<String> = when (data) {
        is Array<*> -> data.flatMap { names(it) }
        is Iterable<*> -> data.flatMap { names(it) }
        else -> listOf(name(data))
    }

    /**
     * 单选菜单：justId 为选中项（-1 无），点选后关闭并回调所选序号。
     * x、y 为菜单在屏幕上的位置（都为 0 时居中），windowStyleInt 为宽度（dp，0 为默认）
     */
    fun redio_mini(
        dataList: Any, justId: Int = -1, listener: (Int) -> Unit, title: String? = null,
        windowStyleInt: Int = 0, x: Float = 0f, y: Float = 0f
    ) = dialog({ dia ->
        dia.window?.apply {
            // A position is applied only when x or y is non-zero; the window is then anchored
            // top-start, so x and y are offsets from that corner.
            if (x != 0f || y != 0f) {
                setGravity(Gravity.TOP or Gravity.START)
                // attributes is assigned again so the window picks up the change.
                attributes = attributes.also {
                    it.x = x.toInt()
                    it.y = y.toInt()
                }
            }
            // Width 200 at density 2.5 gives 500 px; the height follows the content.
            if (windowStyleInt > 0) setLayout(
                (windowStyleInt * dia.context.resources.displayMetrics.density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }) {
        setTitle(title)
        // A justId of -1 leaves no item checked. A tap closes the dialog first and then reports
        // the position.
        setSingleChoiceItems(names(dataList).toTypedArray(), justId) { d, i ->
            d.dismiss()
            listener(i)
        }
    }

    fun redio_mini(dataList: Any, x: Float, y: Float, listener: (Int) -> Unit) =
        redio_mini(dataList, -1, listener, x = x, y = y)

    /**
     * The vararg arrives as one Array argument, which names flattens.
     */
    fun redio_mini(x: Float, y: Float, listener: (Int) -> Unit, vararg dataList: Any) = redio_mini(dataList, x, y, listener)

    /**
     * Because items is a vararg before it, listener must be passed as a trailing lambda or by
     * name.
     */
    fun redio_mini(x: Float, y: Float, vararg items: Any, listener: (Int) -> Unit) = redio_mini(items, x, y, listener)

    /**
     * Same behaviour, with the listener first and the items last.
     */
    fun redio_mini(listener: (Int) -> Unit, x: Float, y: Float, vararg items: Any) = redio_mini(items, x, y, listener)

    /**
     * 批量选择对话框：list 每项一行 layout（name 显示名称，check 为勾选框），排成 columns 列。
     * 按 btn0Name 回调勾选的项，btn1Name 取消
     */
    fun <T> listBatchSelectEditer(
        layout: Int, columns: Int, title: String, list: List<T>, btn0Name: String, btn1Name: String,
        selectCallback: (List<T>) -> Unit
    ) = dialog { ctx ->
        val grid = GridLayout(ctx)
        // Rows fill the grid left to right, columns to a row.
        grid.columnCount = columns
        // checks is built in the same order as list, so index i pairs each checkbox with list[i].
        val checks = list.map { item ->
            val row = View.inflate(ctx, layout, null)
            // The row layout must contain views with the ids name and check, or the lookup returns
            // null and this line throws.
            row.findViewById<TextView>(R.id.name).text = name(item)
            grid.addView(row)
            // A tap anywhere on the row toggles its checkbox.
            row.findViewById<CheckBox>(R.id.check).also { check -> row.setOnClickListener { check.toggle() } }
        }
        setTitle(title)
        // The ScrollView keeps long lists reachable.
        setView(ScrollView(ctx).apply { addView(grid) })
        // Checked items keep their list order; with none checked, the callback gets an empty list.
        setPositiveButton(btn0Name) { _, _ -> selectCallback(list.filterIndexed { i, _ -> checks[i].isChecked }) }
        // Cancel only closes; selectCallback isn't called.
        setNegativeButton(btn1Name, null)
    }
}
