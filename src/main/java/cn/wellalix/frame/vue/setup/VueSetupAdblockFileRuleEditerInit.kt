/*
 * Sets up the editor for one ad-block subscription's rule file: it builds the editor's list view,
 * gives each row an edit/delete popup, and loads the file's rule lines into the list. The
 * subscription record is found by editer.sqlId, and its name serves as both the title and the file
 * name under AppInfo.adRulePath. Renames and deletions only change the list and set
 * editer.modified; nothing here writes the file back.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import lib.common.util.ui.UiUtils
import m.you.hou.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.litepal.LitePal
import java.io.File
import java.io.FileInputStream

class VueSetupAdblockFileRuleEditerInit(val editer: VueSetupAdblockFileRuleEditer): Function0<Unit> {
    override fun invoke() {

        // The list is created first because setup, the click listener and the loader all work on
        // editer.listView.
        editer.listView = IListView(editer.ctx)

        editer.listView.setup(R.layout.item_tt)

        editer.listView.nAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                val item = editer.listView.getItem(position)?:return
                // The popup opens at the list's last touch-down X and the tapped row's Y.
                DiaUtils.redio_mini(
                    editer.listView.nDownX,
                    UView.getY(view),
                    {
                        //0 编辑，1 删除
                        when(it){
                            0 -> {
                                // A blank or unchanged name is ignored, so modified is set only by
                                // a real rename.
                                DiaUtils.input(
                                    title = App.getString(R.string.edit),
                                    text = item.name?:"",
                                    hits = ""
                                ){ t1, t2 ->
                                    if(t1.trim() == "" || t1 == item.name)return@input
                                    item.name = t1
                                    editer.modified = true
                                    editer.listView.refreshItem(position)
                                }
                            }
                            1 -> {
                                // The row is removed only when the confirm dialog returns button
                                // 0; any other choice keeps it.
                                DiaUtils.text(
                                    text = App.getString(R.string.tipsDelete)
                                ){ it ->
                                    if(it == 0){
                                        editer.listView.removeItem(position)
                                        editer.modified = true
                                    }
                                }
                            }
                        }
                    },
                    arrayOf(App.getString(R.string.edit), App.getString(R.string.delete))
                )
            }
        })

        // If no record has this id, the empty state is shown and nothing is loaded.
        val sql = LitePal.find(AdSubscribeSql::class.java,editer.sqlId)

        if(sql != null){
            App.runInBackground {
                val path = AppInfo.adRulePath + sql.name
                // An exception while checking counts as a missing file, which leaves the list
                // empty.
                val exists = try{
                    File(path).exists()
                }catch (e:Exception){
                    false
                }
                val content : String? = if(exists){
                    try{
                        val file = File(path)
                        FileInputStream(file).use { input ->
                        val data = ByteArray(input.available())
                        input.read(data)
                        String(data,Charsets.UTF_8)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        null
                    }
                }else{
                    null
                }

                if(content != null){

                    // Blank lines and lines starting with "!" are skipped, so "!
                    // title\n||a.com^\n\n" yields the single row "||a.com^".
                    for (li in content.split("\n")){
                        if(!UiUtils.isEmpty(li) && !li.startsWith("!")){
                            editer.listView.addItem(IListItem(li))
                        }
                    }

                }
            }
            // The title and list binding happen after the read is handed to App.runInBackground,
            // and rows are added to the same listView that is bound here.
            editer.showTitle(sql.name)
            editer.bindList(editer.listView)
        }else{
            editer.showEmpty()
        }

    }
}
