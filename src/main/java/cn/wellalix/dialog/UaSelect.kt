/*
 * Shows the saved UAs as a single-choice list for the current web page, marking the one it uses,
 * and applies the picked value; any other page type only gets a toast.
 */
package cn.wellalix.dialog

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.DiaUtils
import m.you.hou.R
import org.litepal.LitePal

/** 为当前网页选择一个保存的 UA（dia:ua）：WebPage.setUa 用上它并重新加载 */
fun selectUa(aty: BrowserActivity) {
    val page = aty.cur() as? WebPage ?: return App.toast(App.getString(R.string.pageNotSupported))
    val uas = LitePal.findAll(UaSql::class.java)
    // indexOfFirst gives -1 when the page's UA matches no saved value; the chosen index maps
    // straight back into uas.
    DiaUtils.redio_mini(uas.map { it.name }, uas.indexOfFirst { it.value == page.getUa() },
        { page.setUa(uas[it].value) }, App.getString(R.string.uasetup))
}
