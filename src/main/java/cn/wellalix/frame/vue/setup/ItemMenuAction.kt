/*
 * Shows a small popup menu for one script row of a VueSetupScript list and carries out the chosen
 * action on the script found by that row's sign. The menu's four labels map by index to the when
 * branches: inject, open in the script page, edit the raw text in an input dialog, and delete
 * after confirmation. Branches that change the script file call root.reload() afterwards, so the
 * rows are rebuilt from ScriptUtils.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.App.Companion.getString as str
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.nr19.u.UView
import cn.wellalix.widget.listview.ListItem
import lib.common.util.ui.UiUtils
import cn.nr19.u.UFile
import m.you.hou.R
import java.io.File

//菜单
class ItemMenuAction(private val root: VueSetupScript, private val position: Int, private val view: View): ()->Unit {

    /**
     * Does nothing when the position has no sign or no script matches it, so a stale row opens no
     * menu.
     */
    override fun invoke() {
        //取出数据
        val sign = root.root.signAt(position)
        if (sign!=null){
            val script = ScriptUtils.find(sign)
            script ?: return
            //菜单
            val items = arrayListOf(ListItem(str(R.string.注入)),
                                    ListItem(str(R.string.edit)),
                                    ListItem(str(R.string.edit)+"2"),
                                    ListItem(str(R.string.delete)))
            // X comes from the list's last recorded touch-down point and Y from the row view via
            // UView.getY, so the popup sits near the tapped row.
            val x = root.root.nDownX
            val y = UView.getY(view)
            DiaUtils.redio_mini(items, x, y) { pos ->
                when(pos){
                    // Injection is refused with a toast unless the activity's current page is a
                    // WebPage, and the page listener fires only after a run.
                    0->{
                        //注入脚本
                        App.withActivity {
                            if (it.cur() is WebPage){
                                ScriptUtils.runScript(script)
                                root.onOpenPageListener?.invoke()
                            }
                            else {
                                App.toast(str(R.string.请在网页中运行))
                            }
                        }
                    }
                    1->{
                        //打开脚本文件
                        Manager.open("m:script?file=${script.path}")
                        root.onOpenPageListener?.invoke()
                    }
                    2->{
                        //编辑
                        val name = str(R.string.edit)
                        //读取脚本文件内容
                        var jsonStr:String? = null
                        // A path whose existence check throws counts as missing, and a read
                        // failure is only printed, so the dialog still opens, with empty text.
                        val exists = try {
                            File(script.path).exists()
                        } catch (e: Exception) {
                            false
                        }
                        if (exists) {
                            try {
                                File(script.path).inputStream().use { inputStream ->
                                val bytes = ByteArray(inputStream.available())
                                inputStream.read(bytes)
                                jsonStr = String(bytes, Charsets.UTF_8)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Blank input is ignored, and only a successful write leads to
                        // ScriptUtils.inin() followed by reload, in that order.
                        DiaUtils.input(name, text = jsonStr?:"") { text, _ ->
                            if (!UiUtils.isBlank(text) && UFile.writeStringFile(script.path, text)) {
                                ScriptUtils.inin()
                                root.reload()
                            }
                        }
                    }
                    3->{
                        //提示是否删除
                        val message = str(R.string.tipsDelete)
                        // Only button 0 confirms; the list reloads when delScript reports success,
                        // otherwise an error toast is shown.
                        DiaUtils.text(message) { button ->
                            if (button==0){
                                //确认删除
                                ScriptUtils.delScript(script){ isOk->
                                    if (isOk){
                                        //刷新
                                        root.reload()
                                    }
                                    else {
                                        App.toast(str(R.string.tips_error))
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
