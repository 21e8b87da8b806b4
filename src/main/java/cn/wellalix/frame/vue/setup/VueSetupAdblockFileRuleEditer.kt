/*
 * Edits the rule lines of one ad-block rule file in a dialog. Rows are filled by
 * VueSetupAdblockFileRuleEditerInit. On dismiss, an edited list is written back to the file under
 * AppInfo.adRulePath, the file is reloaded through AdManager, and the stored rule count is
 * updated.
 */
package cn.wellalix.frame.vue.setup

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import cn.nr19.u.UFile
import cn.nr19.u.view.list.i.IListView
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.ad.AdManager
import lib.app.dialog.BaseDialog
import lib.base.utils.errorView
import m.you.hou.R
import org.litepal.LitePal

/**
 * 规则文件编辑对话框：VueSetupAdblockFileRuleEditerInit 填入规则文件 sqlId 的规则行（可改、可删）。
 * 关闭时若有改动（modified），规则行写回规则文件（注释行留在文件开头），文件重新加载，规则数随之更新
 */
class VueSetupAdblockFileRuleEditer() : BaseDialog() {

    /**
     * The id goes into arguments, so a dialog recreated through the no-arg constructor still finds
     * its record.
     */
    constructor(id: Int) : this() {
        arguments = Bundle().apply { putInt("id", id) }
    }

    val sqlId: Long get() = requireArguments().getInt("id").toLong()
    lateinit var listView: IListView
    var modified = false

    init {
        // Filling the rows is deferred to onInit of the base dialog.
        onInit = { VueSetupAdblockFileRuleEditerInit(this)() }
    }

    fun showTitle(title: String) = setTitle(title)

    fun bindList(list: View) = setView(list)

    fun showEmpty() = setView(ctx.errorView(ctx.getString(R.string.找不到文件)))

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // modified is cleared first, so a second dismiss does not write again; if the record is
        // gone, nothing is written.
        if (!modified) return
        modified = false
        val sql = LitePal.find(AdSubscribeSql::class.java, sqlId) ?: return
        val path = AppInfo.adRulePath + sql.name
        // Example: a file with "! title", "||a" and "||b", where only ||a is left in the list, is
        // written as "! title" then "||a"; note lines from anywhere in the file move to the top.
        val notes = UFile.getFile2String(path).lines().filter { it.startsWith("!") }
        UFile.writeStringFile(path, (notes + listView.list.map { it.name }).joinToString("\n"))
        AdManager.getAdFile(sql.id)?.reload()
        // size is read after the reload and is 0 when AdManager has no file for this id.
        sql.size = AdManager.getAdFile(sql.id)?.size() ?: 0
        sql.save()
    }
}
