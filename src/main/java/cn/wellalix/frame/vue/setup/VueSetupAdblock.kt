/*
 * Builds an ad-blocking settings page from two lists. The first holds switches and navigation
 * entries, and the second holds editable custom rule lines loaded from the ad file with id 0.
 * Switch changes update AppInfo fields and store them as booleans, while navigation rows open
 * other pages through the two action fields. Every edit to the custom list, whether add, edit,
 * delete or clear, is followed by saveCustomList, which rewrites the whole file from
 * getCustomListString and reloads it, so what is shown on screen becomes the file's content. A
 * pop-up menu can also export the rules, turn them into a new rule file, or merge them into an
 * existing rule file.
 */
package cn.wellalix.frame.vue.setup

import android.Manifest
import android.content.Context
import android.view.View

import cn.wellalix.utils.ad.AdManager
import app.core.dialog.inputText
import cn.wellalix.page.base.VuePage
import cn.wellalix.page.base.VuePageFt
import cn.nr19.u.UFile

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import lib.common.util.ui.UiUtils as Utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

import m.you.hou.R

import com.chad.library.adapter.base.BaseQuickAdapter

import org.litepal.LitePal

class VueSetupAdblock(ctx: Context): VuePage(ctx,null){

    /**
     * Rows added with type 2 act as switches and rows with type 5 act as navigation entries; row
     * order decides the indices that the switch listener receives.
     */
    lateinit var mSetList: EdListView
    /**
     * Each ListItem's name holds one rule line, exactly as it is written back to the ad file.
     */
    lateinit var mCustomList: ListView

    // Actions opened from the rule manager and domain whitelist entries
    private val ruleManagerAction: (AppCompatActivity) -> Unit = { VuePageFt.open(VueSetupAdblockFileRule(it)); onOpenPageListener?.invoke() }
    private val domainWhitelistAction: (AppCompatActivity) -> Unit = { VuePageFt.open(VueSetupBaiAdList(it)); onOpenPageListener?.invoke() }

    init {
        // The inflated view is only attached by setView near the end of init, so the ttHelp lookup
        // must stay after that call.
        var view = View.inflate(ctx,R.layout.vue_setup_adsetup,null)
        getBtnAdd()?.visibility  = View.GONE
        mSetList = view.findViewById(R.id.headList)
        mCustomList = view.findViewById(R.id.customList)
        // The redio_mini callback index w follows the order of the five labels passed here, from 0
        // for add rule through 4 for clear.
        view.findViewById<View>(R.id.buttonMoreCustom).setOnClickListener { v ->
            DiaUtils.redio_mini(Utils.getX(v),Utils.getY(v),App.getString(R.string.addRule),App.getString(R.string.export2File),App.getString(R.string.new2ruleFle),App.getString(R.string.merge2file),App.getString(R.string.clear)){w->
                when(w){
                    0->{
                        // Empty input is ignored; otherwise the rule is appended and the file is
                        // rewritten at once.
                        App.withActivity { inputText(it,App.getString(R.string.addRule),""){ s ->
                            if(Utils.isEmpty(s))return@inputText
                            mCustomList.addItem(ListItem(s))
                            saveCustomList()
                        }}

                    }
                    1->{
                        val file = App.getString(R.string.writeFileName)
                        // The default name is "rule-" followed by the current day as eight digits
                        // (yyyyMMdd) and ".txt"; the user may change it.
                        val name = "rule-"+SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))+".txt"
                        DiaUtils.input(file,"name",name){ td0, _ ->
                            if(Utils.isEmpty(td0))return@input
                            // Names containing '/' or '\' are rejected, because the name is
                            // appended directly to AppInfo.exportPath and must not reach other
                            // folders.
                            if(!td0.contains("/")&&!td0.contains("\\")){
                                // Pw requests write-storage permission and passes whether it was
                                // granted; without it only an alert is shown and nothing is
                                // written.
                                Pw({
                                    if(!it){
                                        DiaUtils.alert(App.getString(R.string.tips_noFileRead2WritePw))
                                    }else{
                                        val path = AppInfo.exportPath+td0
                                        if(UFile.writeStringFile(path,getCustomListString())){
                                            App.toast(App.getString(R.string.tips_write_file_complete)+"\n\n"+path)
                                        }else{
                                            App.toast(App.getString(R.string.err))
                                        }
                                    }
                                },Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                // Returning here skips the file-name error toast below, so that
                                // toast appears only for names that contain a separator.
                                return@input
                            }
                            App.toast(App.getString(R.string.tips_fileNameError))
                        }
                    }
                    2->{
                        val name = "rule-"+SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))+".txt"
                        DiaUtils.input("name","",name){ td0, _ ->
                            if(Utils.isEmpty(td0))return@input
                            if(!td0.contains("/")&&!td0.contains("\\")){
                                App.toast("  Loading..")
                                // importFile runs in the background with the chosen name and the
                                // current rule text; on success the user can clear the custom
                                // list, since the rules now exist in the new file.
                                App.runInBackground {
                                    if(AdManager.importFile(td0,"",getCustomListString())){
                                        DiaUtils.text(
                                            msg=App.getString(R.string.adblock_tips_new2rulefileComplete),
                                            leftBtn = App.getString(R.string.confirm),
                                            rightBtn = App.getString(R.string.cancel),
                                            listener = {
                                                if(it==0){
                                                    mCustomList.clear()
                                                    saveCustomList()
                                                }
                                            }
                                        )
                                    }else{
                                        App.toast(App.getString(R.string.tips_error))
                                    }
                                }
                                return@input
                            }
                            App.toast(App.getString(R.string.tips_fileNameError))
                        }
                    }
                    3->{
                        val list = ArrayList<ListItem>()
                        // One menu entry is built per stored rule file; b marks files that have a
                        // non-empty subscribeUrl.
                        LitePal.findAll(AdSubscribeSql::class.java).forEach {
                            list.add(ListItem(it.name).apply {
                                id = it.id
                                if(it.subscribeUrl!="")b = true
                            })
                        }
                        // With no rule files the menu simply closes and nothing happens.
                        if(list.size==0)return@redio_mini
                        DiaUtils.redio_mini(list,Utils.getX(v),Utils.getY(v)){ i ->
                            val item = list[i]
                            // Merging into a file with a subscription URL requires confirmation
                            // first; other files are merged directly.
                            if(item.b){
                                DiaUtils.text(
                                    msg=App.getString(R.string.adblock_tips_merge2subscribeRule),
                                    leftBtn = App.getString(R.string.confirm),
                                    rightBtn = App.getString(R.string.cancel),
                                    listener = {
                                        if(it==0)merge2subscribe(item.id)
                                    }
                                )
                            }else{
                                merge2subscribe(item.id)
                            }
                        }
                    }
                    4->{
                        DiaUtils.text(
                            msg=App.getString(R.string.tips_clear),
                            leftBtn = App.getString(R.string.confirm),
                            rightBtn = App.getString(R.string.cancel),
                            listener = {
                                if(it==0){
                                    mCustomList.clear()
                                    saveCustomList()
                                }
                            }
                        )
                    }
                }
            }
        }
        mCustomList.setup(R.layout.item_tt)
        mCustomList.nAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // The menu is placed at the last touch x of the list and the y of the tapped row.
                DiaUtils.redio_mini(mCustomList.nDownX,Utils.getY(view),App.getString(R.string.edit),App.getString(R.string.delete)){w->
                    val item = mCustomList.getItem(position) ?: return@redio_mini
                    when(w){
                        0-> App.withActivity { inputText(it,App.getString(R.string.edit),item.name){ s ->
                            if(Utils.isEmpty(s)||s==item.name)return@inputText
                            item.name = s
                            mCustomList.refreshItem(position)
                            saveCustomList()
                        }}
                        1-> DiaUtils.text(
                            msg=App.getString(R.string.tipsDelete),
                            leftBtn = App.getString(R.string.confirm),
                            rightBtn = App.getString(R.string.cancel),
                            listener = {
                                if(it==0) {
                                    // The item is removed by its position, and the remaining list
                                    // is then saved over the file.
                                    mCustomList.removeItem(position)
                                    saveCustomList()
                                }
                            }
                        )
                    }
                }
            }
        })

        // The order of these four switches must match the indices 0 to 3 in the switch listener below.
        mSetList.addItem(EdListItem(2,ctx.getString(R.string.adblock_open),AppInfo.adBlock.toString()))
        mSetList.addItem(EdListItem(2,App.getString(R.string.adblock_lanJieTiShi),AppInfo.enLanJieTiShi.toString()))
        mSetList.addItem(EdListItem(2,"开启悬浮拦截 (部分网页会白屏)",AppInfo.enXFAD.toString()))
        mSetList.addItem(EdListItem(2,ctx.getString(R.string.adblock_open_lm),AppInfo.enLiuMangLanJie.toString()))
        mSetList.addItem(EdListItem(5,ctx.getString(R.string.adRuleManager)))
        mSetList.addItem(EdListItem(5,"域名白名单"))
        mSetList.nAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // Rows are matched by their label, not their index; switch rows fall through to
                // the else branch and are left to the switch listener.
                val name = mSetList.list[position].name
                val action = when {
                    name== App.getString(R.string.adRuleManager)->ruleManagerAction
                    name=="域名白名单"-> domainWhitelistAction
                    else->return
                }
                App.withActivity(action)
            }


        })
        // i is the row index from the order of addItem calls above and b is the new checked state;
        // rows from index 4 up match no branch.
        mSetList.nAdapter.nOnSwitchCheckedChangeListener = {b,i->
            when(i){
                0->{
                    // Only the master switch goes through changeAdBlock; the other switches assign
                    // the field and persist it under the field's own name.
                    AppInfo.changeAdBlock(b)
                }
                1->{
                    AppInfo.enLanJieTiShi = b
                    Utils.putBoolean("enLanJieTiShi",b)
                }
                2-> {
                    AppInfo.enXFAD = b
                    Utils.putBoolean("enXFAD",b)
                }
                3->{
                    AppInfo.enLiuMangLanJie = b
                    Utils.putBoolean("enLiuMangLanJie",b)
                }
            }
        }

        App.runOnUi {
            // The label of row 0 is set again from the context and refreshed on the UI thread.
            mSetList.getItem(0).apply {
                name = ctx.getString(R.string.adblock_open)
            }
            mSetList.refreshItem(0)
            // Clearing first keeps repeated loads from duplicating entries.
            mCustomList.clear()
            val dir = AdManager.getAdFile(0)?.path ?: ""
            // Any exception from the existence check counts as a missing file, which leaves the
            // custom list empty.
            if(try{ File(dir).exists()}catch (e:Exception){false}){
                val bt = FileIOUtils.readFile2List(FileUtils.getFileByPath(dir),0,Int.MAX_VALUE,null)
                bt.forEach {
                    val str = it.trim()
                    // Blank lines and lines starting with "!" are not shown, but non-blank lines
                    // are added untrimmed; because saving writes only list items, skipped lines
                    // vanish from the file on the next save.
                    if(str!="" && !str.startsWith("!"))mCustomList.addItem(ListItem(it))
                    }
            }
        }

        // This sets the page title shown for this settings page.
        name = App.getString(R.string.adblock)
        this.setView(view)
        findViewById<View>(R.id.ttHelp).setOnClickListener {
            Manager.open(App.getString(R.string.adhelpUrl))
            onOpenPageListener?.invoke()
        }
    }

    /**
     * The entire file is replaced by the list contents, then reload lets AdManager use the new
     * rules without a restart.
     */
    fun saveCustomList(){
        FileIOUtils.writeFileFromString(AdManager.getAdFile(0)?.path ?: "",getCustomListString())
        AdManager.getAdFile(0)?.reload()
    }

    /**
     * An unknown id returns silently without merging or prompting.
     */
    fun merge2subscribe(id:Int){
        val ad = AdManager.getAdFile(id)?:return
        mCustomList.list.forEach {
            // Entries with a null name are skipped rather than ending the loop.
            // Each rule is appended to the target file as it is added.
            ad.put(it.name?:return@forEach)
        }
        // After merging, the user is offered the same choice as after creating a new file: clear
        // the custom list and save the emptied file.
        DiaUtils.text(
            msg=App.getString(R.string.adblock_tips_new2rulefileComplete),
            leftBtn = App.getString(R.string.confirm),
            rightBtn = App.getString(R.string.cancel),
            listener = {
                if(it==0){
                    mCustomList.clear()
                    saveCustomList()
                }
            }
        )
    }

    /**
     * Each item's name is written as one line ending in "\n", so items "a" and "b" give "a\nb\n";
     * this text serves for saving, exporting and creating files.
     */
    fun getCustomListString():String{
        val str = StringBuilder()
        mCustomList.list.forEach {
            str.append(it.name).append("\n")
        }
        return str.toString()
    }

    override fun getLayout(): Int =R.layout.lpage_adset
}
