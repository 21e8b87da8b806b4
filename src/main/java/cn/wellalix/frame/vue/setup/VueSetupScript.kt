/*
 * Builds the script settings page: a ListView of scripts plus an add button whose popup offers
 * several ways to get a new script. Row clicks and long clicks go to ItemMenuHandler and
 * ItemRunHandler. Each row's switch flips the script's stop flag and saves it through
 * ScriptUtils.update. Each row keeps the script sign in its url field. reload() rebuilds every row
 * from ScriptUtils.scripts and first runs at construction, after the list is set as the page view.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.App.Companion.getString as str
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.nr19.u.UView
import cn.wellalix.widget.FileSelector
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import lib.common.util.ui.UiUtils
import lib.browser.util.UrlUtils
import cn.wellalix.page.base.VuePage
import m.you.hou.R
import java.io.File

//网页脚本
class VueSetupScript(ctx: Context): VuePage(ctx, null) {

    /**
     * Public because the row actions read signAt and nDownX from it through root.root.
     */
    val root = ListView(context)
    init {
        //添加
        findViewById<View>(R.id.btnAdd).visibility = View.VISIBLE
        findViewById<View>(R.id.btnAdd).setOnClickListener {
            //pop:添加脚本
            val x = UView.getX(it)
            val y = UView.getY(it)
            // The labels passed after the lambda must stay in the same order as the when indexes 0
            // to 6; reordering one without the other runs the wrong action.
            DiaUtils.redio_mini({ index ->
                when(index){
                    0->{
                        //云获取
                        Manager.open(str(R.string.urlGetScript))
                        onOpenPageListener?.invoke()
                    }
                    1->{
                        //创建
                        Manager.open("m:script")
                        onOpenPageListener?.invoke()
                    }
                    // Pasted text becomes a new script only if non-empty; createScript runs
                    // through App.runOnUi, and a false result shows a cancel toast instead of
                    // reloading.
                    2->{
                        //粘贴
                        DiaUtils.input("JS Script") { td0, _ ->
                            if (!UiUtils.isEmpty(td0)){
                                App.runOnUi {
                                    ScriptUtils.createScript(td0) { isOk ->
                                        if (!isOk) App.toast(str(R.string.tips_cancelHandle))
                                        else reload()
                                    }
                                }
                            }
                        }
                    }
                    // A chosen file is opened in the script page only if it exists, and a path
                    // whose check throws is treated as missing.
                    3->{
                        //导入脚本
                        FileSelector.show(ctx, { filePath: String ->
                            val exists = try {
                                File(filePath).exists()
                            } catch (e: Exception) {
                                false
                            }
                            if (exists) {
                                Manager.open("m:script?file=$filePath")
                                onOpenPageListener?.invoke()
                            }
                        }, "js")
                    }
                    // Only text that UrlUtils accepts as a URL is passed on as the url parameter;
                    // anything else gets an error toast.
                    4->{
                        //导入脚本
                        DiaUtils.input(str(R.string.script_menu_put2net)) { td0, _ ->
                            if (UrlUtils.isUrl(td0)){
                                Manager.open("m:script?url=$td0")
                                onOpenPageListener?.invoke()
                            }
                            else {
                                App.toast("输入地址有误")
                            }
                        }
                    }
                    // Opens the external script site only when button 0 of the warning dialog is
                    // chosen.
                    5->{
                        DiaUtils.text("GreasyFork 为知名油猴脚本分享网站，服务器在境外，国内访问很卡且会导致安装失败（一般多次尝试也可以安装成功），是否继续访问") { button ->
                            if (button==0){
                                Manager.open("https://greasyfork.org/zh-CN/scripts")
                                onOpenPageListener?.invoke()
                            }
                        }
                    }
                    6->{
                        Manager.open(str(R.string.urlScriptHelp))
                        onOpenPageListener?.invoke()
                    }
                }
            }, x, y, "在线获取", str(R.string.script_menu_create),
                str(R.string.script_menu_put2copy), str(R.string.script_menu_put2file), str(R.string.script_menu_put2net),
                "GreasyFork", str(R.string.help))
        }

        //状态item条目
        root.setup(R.layout.item_script)
        root.nAdapter.onItemClickListener = ItemMenuHandler(this)
        root.nAdapter.onItemLongClickListener = ItemRunHandler(this)

        // Switch on means automatic injection, so stop is stored inverted; when no script matches
        // the sign, the row is left untouched.
        root.nAdapter.nOnSwitchCheckedChangeListener = { check, index ->
            val sign = root.signAt(index)
            val script = ScriptUtils.find(sign?:"")
            if (script!=null) {
                script.stop = !check

                // The toast appears only when the list holds a positive touch-down position on
                // both axes.
                if (root.nDownX>0&&root.nDownY>0) App.toast(if (check) "开启自动注入" else "关闭自动注入")

                //更新config
                ScriptUtils.update(script) {}

                // Rebuilds the row subtitle the same way reload does: each match pattern followed
                // by two spaces, so patterns a and b give "a  b  ", or the all-URLs text when
                // there are none.
                root.getItem(index)?.let { item->
                    item.isSelected = check

                    item.msg = ""
                    script.match.forEach {
                        item.msg += "$it  "
                    }
                    if (UiUtils.isEmpty(item.msg)) item.msg = str(R.string.allurl)
                }
            }
        }
        setView(root)
        name = str(R.string.网页脚本)

        //初始化
        reload()
    }

    override fun reload() {
        // The rebuild runs through App.runInBackground. It clears all rows, then adds one per entry in
        // ScriptUtils.scripts, in that order.
        App.runInBackground {
            root.clear()
            ScriptUtils.scripts.forEach {
                val item = ListItem(it.name)
                item.url = it.sign
                item.isSelected = !it.stop

                item.msg = ""
                it.match.forEach { match->
                    item.msg += "$match  "
                }
                if (UiUtils.isEmpty(item.msg)) item.msg = str(R.string.allurl)
                root.addItem(item)
            }
        }
    }

}
