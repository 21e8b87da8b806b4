/*
 * Builds the main settings page as an EdListView whose clicks go to VueSetupItemClick and whose
 * rows come from VueSetupListInit; the functions below are callbacks used by those classes.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import cn.nr19.u.UFile
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.base.VuePage
import kotlin.jvm.internal.Ref
import m.you.hou.R
import java.io.File

/**
 * 设置（m:setup、dia:setup）：各项设置的入口、清理缓存、帮助与关于
 */
class VueSetup(ctx: Context) : VuePage(ctx, null) {
    init {
        name = App.getString(R.string.setup)
        getBtnAdd()?.visibility = GONE
        val listView = EdListView(ctx)
        // The click handler is attached before any rows exist, and the list becomes the page view
        // before VueSetupListInit fills it.
        listView.nAdapter.onItemClickListener = VueSetupItemClick(this, listView)
        setView(listView)
        VueSetupListInit(listView)()
    }
}

/** 内核缓存清理后：再清掉应用自己的临时文件 */
fun cacheClearDone(vue: VueSetup): () -> Unit = {
    File(AppInfo.tempPath).listFiles()?.forEach { UFile.del(it.path) }
}

/**
 * The cache dialog's cancel button only dismisses the dialog.
 */
fun cacheCancelListener(dia: AlertDialog) = View.OnClickListener { dia.dismiss() }

/** 每次点击之后：点击留下了提示时显示它 */
fun afterClick(click: VueSetupItemClick, ref: Ref.ObjectRef<Any?>): (BrowserActivity) -> Unit = {
    ref.element?.let { App.toast(it.toString()) }
}
