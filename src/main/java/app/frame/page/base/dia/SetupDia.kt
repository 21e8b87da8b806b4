/*
 * Builds the general settings dialog around a single EdListView. When the dialog initializes, it
 * creates the list, attaches the click and toggle handlers, and fills it. The filler and the click
 * handler share the same webCores and downloaderNames arrays, so the labels they show and the
 * indices they save stay in step.
 */
package app.frame.page.base.dia

import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.config.App
import cn.wellalix.frame.vue.setup.SetupItemClickListener
import cn.wellalix.frame.vue.setup.SetupListFiller
import cn.wellalix.frame.vue.setup.SetupToggleListener
import lib.app.dialog.BaseDialog
import m.you.hou.R

/**
 * 通用设置（:setup/ty）：内核、下载器、网页、权限与开关
 */
class SetupDia : BaseDialog() {

    // 从这里打开了新页面：关闭对话框
    var onOpenPageListener: (() -> Unit)? = { dismissAllowingStateLoss() }

    // 序号即保存的值：AppInfo.webviewCore、downloaderType
    val webCores = arrayOf("系统内核", "X5 内核")
    val downloaderNames = arrayOf("内置下载器", "IDM", "ADM")

    init {
        onInit = {
            val listView = EdListView(ctx)
            listView.nAdapter.onItemClickListener = SetupItemClickListener(this, listView, webCores, downloaderNames)
            listView.nAdapter.nOnSwitchCheckedChangeListener = SetupToggleListener(listView)
            SetupListFiller(listView, webCores, downloaderNames)()
            setTitle(App.getString(R.string.set2a))
            setView(listView)
        }
    }
}
