/*
 * Callbacks that bookmark lists hand to other parts: list setup, opening a folder in a nested
 * dialog, adding a desktop shortcut behind a permission request, and picking a file to import.
 * Each one holds the list or row it acts on and runs when invoked.
 */
package cn.wellalix.frame.vue

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Pw
import cn.wellalix.widget.listview.ListItem

/** 建好书签列表后读取书签（列表的属性都已初始化） */
class BookmarkListViewTask(private val view: BookmarkListView) : () -> Unit {
    override fun invoke() {
        // initList must run before loadList fills the list.
        view.initList()
        view.loadList()
    }
}

/** 在对话框中打开栏目：其中打开了页面时，这个对话框与 view 所在的都关闭 */
class OpenItemTask(private val view: BookmarkListView, private val item: ListItem) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) {
        val list = BookmarkListView(aty, item.id)
        list.dialog = true
        // Opening a page in the nested list closes its dialog and then passes the event up through
        // the outer view's own listener, so each level closes in turn.
        DiaUtils.newView(list) { dia, _ ->
            list.onOpenPageListener = {
                dia.dismiss()
                view.onOpenPageListener?.invoke()
            }
        }
    }
}

/** 排序模式中拖动放下：列表已换好位置，退出排序模式时按列表顺序保存 */
object SortModeCallback : () -> Unit {
    override fun invoke() {}
}

/** 添加到桌面：取得创建快捷方式的权限后交给 AddShortcutCallback */
class AddShortcutTask(private val item: ListItem) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) {
        // Pw receives the callback, which carries both the row and the activity, together with the
        // launcher shortcut permission name.
        Pw(AddShortcutCallback(item, aty), "com.android.launcher.permission.INSTALL_SHORTCUT")
    }
}

/** 选择要导入的书签文件，交给 ImportFileReader */
class ImportFileTask(private val view: BookmarkListView) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) = aty.selectFile(ImportFileReader(view))
}
