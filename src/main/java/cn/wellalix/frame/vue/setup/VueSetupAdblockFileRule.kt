/*
 * Shows the ad-block rules as a page where the user can add, update, edit, delete and switch each
 * rule. Rules are AdSubscribeSql records. reList reads them in a background task and posts rows to
 * listRule, and each action that changes records ends with reList. The add button offers a network
 * subscription, which is fetched with NetUtils.get and stored by AdManager.importFile, or a local
 * file, which is handed to LocalFileCallback. subscribeTime carries the row state: 0 shows a local
 * rule, -1 shows updating while a download runs, and any other value is the last update time in
 * milliseconds.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.ad.AdManager
import lib.base.utils.net.NetUtils
import cn.nr19.u.UFile
import lib.browser.util.StrUtils
import lib.browser.util.UrlUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import lib.common.util.ui.UiUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import m.you.hou.R
import org.litepal.LitePal

class VueSetupAdblockFileRule(ctx: Context): VuePage(ctx,null) {
    /**
     * Created once in init and set as the page view. It holds the rows that reList builds.
     */
    var listRule: IListView?=null
    // 每次 reList 的序号：只显示最后一次的结果
    private val reListNo = AtomicInteger()
    init {
        getBtnAdd()?.visibility = View.VISIBLE
        getBtnAdd()?.setOnClickListener { v ->
            DiaUtils.redio_mini(UiUtils.getX(v), UiUtils.getY(v), { t ->
                when(t){
                    // Choice 0 matches the first label, netFile. The entered text must pass
                    // UrlUtils.isUrl before it is fetched.
                    0->{
                        DiaUtils.input(App.getString(R.string.addsubscribe)) { s1, _ ->
                            if(UiUtils.isEmpty(s1))return@input
                            //网络地址
                            if(!UrlUtils.isUrl(s1)){
                                App.toast(App.getString(R.string.tips_input_error))
                                return@input
                            }
                            //httpRep 文本内容
                            NetUtils.get(s1){ code , ret ->
                                if (code != 0) {
                                    //失败
                                    App.toast(App.getString(R.string.tips_error))
                                } else {
                                    // The rule name comes from the URL cut at "?" and passed to
                                    // textLastRight with "/". A null result falls back to "未命名".
                                    var pp: String? = s1
                                    if(s1.contains("?")){
                                        pp = StrUtils.before(s1,"?")
                                    }
                                    val ss = StrUtils.textLastRight(pp!!,"/")
                                    App.toast("install Ing")
                                    // importFile runs off the UI thread; reList posts its own adapter
                                    // refresh back to the UI.
                                    App.runInBackground {
                                        // reList follows importFile in the same task, so the
                                        // rebuilt rows include the stored record. The import
                                        // result is not checked.
                                        AdManager.importFile(
                                            ss?:"未命名"
                                            ,s1
                                            ,ret
                                        )
                                        reList()
                                    }
                                }
                            }
                        }
                    }
                    // Choice 1, labelled local, opens the activity's file picker on the UI thread
                    // and hands the chosen path to LocalFileCallback.
                    1->{
                        // 选择本地规则文件
                        App.runOnUi { activity ->
                            activity.selectFile(LocalFileCallback(this@VueSetupAdblockFileRule))
                        }
                    }
                }
            }, App.getString(R.string.netFile), App.getString(R.string.local))
        }

        listRule= IListView(ctx).apply {
            setup(R.layout.item_i2_swith)
        }
        listRule?.nAdapter?.setOnItemClickListener { _, view, position ->
            val item = listRule!!.getItem(position)
            if (item != null) {
                val ls = ArrayList<IListItem>()
                // Update is offered only for rows with a url. LocalFileCallback imports with an
                // empty url, so local rules get only edit and delete.
                if (item.url != "") {
                    ls.add(IListItem(ctx.getString(R.string.update)))
                }
                ls.add(IListItem(ctx.getString(R.string.edit)))
                ls.add(IListItem(ctx.getString(R.string.delete)))
                DiaUtils.redio_mini(ls, listRule!!.nDownX, UiUtils.getY(view)) { pos ->
                    if (LitePal.find(AdSubscribeSql::class.java, item.id.toLong()) != null) {
                        // Actions are matched by label, not index, because the missing update
                        // entry shifts positions: edit is 0 for a local rule but 1 for a
                        // subscription.
                        val action = ls[pos].name
                        if (action == ctx.getString(R.string.update)) {
                            val sql = LitePal.find(AdSubscribeSql::class.java, item.id.toLong())
                            if (sql != null) {
                                // 标记为更新中
                                val time = sql.subscribeTime
                                // -1 makes reList show the updating text. The old time is passed
                                // on so the failure path can restore it.
                                sql.subscribeTime = -1L
                                sql.save()
                                reList()
                                NetUtils.get(sql.subscribeUrl, upSubscribeListener(sql, item, time))
                            }
                        } else if (action == ctx.getString(R.string.edit)) {
                            App.runOnUi {
                                VueSetupAdblockFileRuleEditer(item.id).show(it.supportFragmentManager, null)
                            }
                        } else if (action == ctx.getString(R.string.delete)) {
                            // Only choice 0 of the confirm dialog deletes.
                            DiaUtils.text(ctx.getString(R.string.tipsDelete)) { p ->
                                if (p == 0) {
                                    val id = item.id
                                    // AdManager removes the per-rule folder named by sign, the rule text
                                    // file named by name, the record, and the loaded file under its lock.
                                    AdManager.deleteFile(id)
                                    reList()
                                }
                            }
                        }
                    }
                }
            }
        }
        // A selected switch means the rule is active, so stopFile gets the inverse.
        listRule!!.nAdapter.nOnSwitchCheckedChangeListener = { isSelect, pos ->
            val it = listRule?.getItem(pos)
            if (it != null) {
                AdManager.stopFile(it.id, !isSelect)
            }
        }
        // The page title and content are set before the first reList fills the list.
        name = ctx.getString(R.string.adRuleManager)
        setView(listRule!!)
        reList()
    }

    /**
     * Rebuilds the rows from every AdSubscribeSql record in the background, then hands them to
     * the list on the UI thread, unless a later reList has started meanwhile.
     */
    fun reList(){
        // The number is taken on the calling thread before the task starts, so the order of calls,
        // not the order they finish in, decides which result is shown.
        val no = reListNo.incrementAndGet()
        App.runInBackground {
            val rows = ArrayList<IListItem>()
            val f = LitePal.findAll(AdSubscribeSql::class.java)
            for (it in f) {
                val b = IListItem()
                b.id = it.id
                b.t= it.sign
                // The row name carries the count, e.g. "easylist (1200)".
                b.name= it.name+" (${it.size})"
                b.url= it.subscribeUrl
                b.isSelected = !it.stop
                //上次更新
                b.msg =  when {
                    it.subscribeTime != 0L -> {
                        if (it.subscribeTime == -1L ) {
                            App.ctx.getString(R.string.updateing)
                        } else {
                            var time = "上次更新："
                            val ms = it.subscribeTime
                            val ns = System.currentTimeMillis()/1000
                            // os is the age in seconds, with months counted as 30 days and years
                            // as 360. For example, a time 7,200,000 ms old gives os 7200 and
                            // "上次更新：2小时前". A future time gives a negative os and shows "刚刚".
                            val os = ns - ms/1000
                            if (os < 60||os<0) {
                                time += "刚刚"
                            } else if (os >= 60 && os < 3600) {
                                time += "${os / 60}分钟前"
                            } else if (os >= 3600 && os < 3600*24) {
                                time += "${os / 3600}小时前"
                            } else if (os >= 3600*24 && os < 3600*24*30) {
                                time += "${os / 3600 / 24}天前"
                            } else if (os >= 3600*24*30 && os < 3600*24*30*12) {
                                time += "${os / 3600 / 24 / 30}个月前"
                            } else if (os >= 3600*24*30*12) {
                                time += "${os / 3600 / 24 / 30 / 12}年前"
                            }
                            time
                        }

                    }
                    else ->{
                        //本地规则
                        "本地规则"
                    }
                }

                rows.add(b)
            }
            // For example, if calls 1 and 2 overlap and the rows of call 1 arrive last, 1 no
            // longer equals the counter's 2, so those rows are dropped.
            App.post { if (no == reListNo.get()) listRule?.setList(rows) }
        }
    }

    /**
     * Builds the NetUtils.get callback for updating one record. time is the subscribeTime saved
     * before it was set to -1. Any non-zero code counts as failure.
     */
    private fun upSubscribeListener(
        sql: AdSubscribeSql,
        item: IListItem,
        time: Long
    ): (code: Int, ret: String) -> Unit {
        return { code, ret ->
            if (code != 0) {
                //失败
                App.toast(App.getString(R.string.tips_error))
                // The time of the last update comes back, so the row no longer shows "updating".
                sql.subscribeTime = time
                sql.save()
                reList()
            } else {
                App.runInBackground {
                    val key = AppInfo.adRulePath + sql.name
                    // Only a length difference from the stored text at adRulePath + name rewrites
                    // the file. An equal length is reported as no change.
                    if (ret.length != UFile.getFile2String(key).length) {
                        UFile.writeStringFile(
                            key, ret
                        )
                        // After the write, the per-rule folder named by sign is removed and the
                        // loaded file for this id is reloaded. Its size() becomes the saved count,
                        // or 0 when there is no loaded file.
                        UFile.del(AppInfo.adRulePath + sql.sign + "/")
                        AdManager.getAdFile(item.id)?.reload()
                        //计算数量
                        sql.size = AdManager.getAdFile(item.id)?.size() ?: 0
                        sql.save()
                    } else {
                        App.toast( App.getString(R.string.tips_no_change) )
                    }
                    // This is set in both branches, so an update that found no change still shows
                    // as just updated.
                    sql.subscribeTime = System.currentTimeMillis()
                    sql.save()
                    reList()
                }
            }
        }

    }
}
