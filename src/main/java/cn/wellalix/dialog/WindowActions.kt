/*
 * Small callbacks for the window list dialog and its item menu. Each one captures a position or
 * index and acts on the activity's PageFrame, then tells Manager that the page changed so the
 * interface follows. toBottom and InsetsIgnoreListener shape the dialog itself.
 */
package cn.wellalix.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.DialogFragment
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.Manager

/*
 * 窗口列表（DiaWindow）与列表菜单（ItemMenuAction）的动作
 */

/** 对话框贴在底部、铺满宽度（菜单与窗口列表） */
fun DialogFragment.toBottom() {
    // Both calls do nothing while the dialog is not yet created, so this must run once the dialog
    // exists.
    dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog?.window?.setGravity(Gravity.BOTTOM)
}

/** 关闭按钮：关闭窗口列表 */
class CloseClickListener(private val window: DiaWindow) : View.OnClickListener {
    override fun onClick(v: View) = window.dismiss()
}

/** 原样交回 insets，对话框铺满时不留系统栏的边距 */
object InsetsIgnoreListener {
    /**
     * Hands the insets on unchanged, so the view's own inset handling does not run and adds no
     * padding.
     */
    val LISTENER = View.OnApplyWindowInsetsListener { _, insets: WindowInsets -> insets }
}

/** 切换到第 position 个窗口 */
class ItemClickAction(private val position: Int) : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        // With no frame nothing is selected, but onPageChange still runs.
        it.frame?.select(position)
        Manager.onPageChange()
    }
}

/** 关闭第 position 个窗口；最后一个窗口关闭后打开主页 */
class DeleteItemAction(private val window: DiaWindow, private val position: Int) : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        val frame = it.frame ?: return
        frame.closeWindow(position)
        // Closing the last window leaves nothing to show, so the home URL is opened instead of
        // refreshing.
        if (frame.windows.isEmpty()) Manager.open(AppInfo.homeUrl)
        else Manager.onPageChange()
    }
}

/** 选中当前窗口所在的行 */
class SetSelectedAction(private val window: DiaWindow, private val index: Int) : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) = window.mList.setSelected(index)
}

/** 删除确认：按确定（0）删除该行 */
class DeleteConfirmAction(private val action: ItemMenuAction) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Any other button index, such as cancel, leaves the row in place.
        if (it == 0) action.view.removeItem(action.position)
    }
}
