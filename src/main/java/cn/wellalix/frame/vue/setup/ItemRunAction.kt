/*
 * Injects the script behind one list row into the given browser's current page. It stops silently
 * when the row has no sign or no matching script, and shows a toast when that page is not a
 * WebPage.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.App.Companion.getString as str
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.ScriptUtils
import m.you.hou.R

//注入脚本
class ItemRunAction(private val root: VueSetupScript, private val position: Int): (BrowserActivity)->Unit {
    override fun invoke(browser: BrowserActivity) {
        val sign = root.root.signAt(position)
        if (sign!=null){
            val script = ScriptUtils.find(sign)
            script ?: return
            if (browser.cur() is WebPage){
                ScriptUtils.runScript(script)
                root.onOpenPageListener?.invoke()
            }
            else {
                App.toast(str(R.string.请在网页中运行))
            }
        }
    }
}
