/*
 * Handles taps on the settings list by dispatching on the tapped row's display name. That name
 * must equal the label SetupListFiller put in, because both come from the same app.getString
 * resources. Choice rows open a small radio dialog at the tap point, then write the pick into the
 * stored setting and the row's value before refreshing that row. Numeric rows open an input dialog
 * and either reject or clamp the number. The remaining rows open further pages or run activity
 * callbacks through App.withActivity, and names that match no branch are ignored.
 */
package cn.wellalix.frame.vue.setup

import android.text.InputType
import android.view.View
import app.frame.page.base.dia.SetupDia
import lib.common.util.ui.UiUtils
import cn.nr19.u.UText
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import m.you.hou.R

/**
 * webCores and downloaderNames must be the arrays used when the list was filled. The radio index
 * chosen here is used directly as an index into them.
 */
class SetupItemClickListener(val host:SetupDia,val listView: EdListView, val webCores:Array<String>, val downloaderNames:Array<String>) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // The row is looked up by adapter position in listView.list, and only its name is used for
        // dispatch.
        var item = listView.list[position]
        var app = App
        when(item.name){
            app.getString(R.string.setup_webcore) ->{
                // x5内核切换
                val p = listView.nDownX
                val y = UiUtils.getY(view)
                DiaUtils.redio_mini(
                        p,
                        y,
                        { idx->
                            when(idx){
                                // Index 0 is applied at once. Any other index is not applied here;
                                // X5ConfirmListener gets this listener and the chosen index and
                                // becomes the confirm action of the warning dialog.
                                0-> {
                                    AppInfo.changeWebCore(idx)
                                    listView.getItem(position).value=webCores[idx]
                                    listView.refreshItem(position)
                                }
                                else->{
                                    val l = X5ConfirmListener(this, idx)
                                    val confirm = app.getString(R.string.confirm)
                                    val cancel = app.getString(R.string.cancel)
                                    DiaUtils.text(
                                            null,
                                            "X5内核为QQ浏览器的内核，就看视频加载速度快一点。\n\n保留主要为了给旧版手机使用，否则不建议使用这个内核，特别 Android 11 的用户，问题很多，是还确定切换？\n\n若切换后无法使用且调试界面中安装线上内核也无法使用，请关注《云帆助手》公众号，回复【 X5 】 下载兼容文件，非必要建议还是使用默认内核。",
                                            confirm,
                                            l,
                                            cancel
                                    )
                                }
                            }
                        },
                        webCores
                )
            }
            // 切换下载器
            app.getString(R.string.setup_downloader) ->{
                val p = listView.nDownX
                val y = UiUtils.getY(view)
                DiaUtils.redio_mini(
                        p,
                        y,
                        {
                            // The chosen index is saved under "downloaderType" before the row text
                            // is updated.
                            UiUtils.putInt("downloaderType", it)
                            listView.getItem(position).value=downloaderNames[it]
                            listView.refreshItem(position)

                            // Index 0 keeps a defaultDownloadPath row directly after the
                            // downloader row. It is inserted only if the next row is not already
                            // that row, so choosing 0 twice does not duplicate it. Any other index
                            // removes that row if present. The filler always adds rows after the
                            // downloader, so position + 1 exists.
                            if(it==0){
                                when{
                                    listView.getItem(position+1).name!= app.getString(R.string.defaultDownloadPath)
                                    ->{
                                        listView.list.add(position+1,
                                                EdListItem(6,
                                                        name = app.getString(R.string.defaultDownloadPath),value = "Download/"+ App.getString(R.string.app_name))
                                        )
                                        // A full refresh follows the insert because every later
                                        // position shifts by one.
                                        listView.refresh()
                                    }
                                }
                            } else{
                                // 判断下一条是不是默认的
                                if (listView.getItem(position + 1).name.equals(App.getString(R.string.defaultDownloadPath))){
                                    listView.removeItem(position + 1)
                                }
                            }
                        },
                        downloaderNames
                )
            }

            // 默认下载路径
            app.getString(R.string.defaultDownloadPath)->{
                // This row is display-only, so a tap only shows the notEdit message.
                DiaUtils.alert(app.getString(R.string.notEdit))
            }

            // 网页文字大小
            app.getString(R.string.setup_wordsize)->{
                DiaUtils.input(
                        app.getString(R.string.setup_wordsize),
                        "默认大小请置 100",
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        l@{ it, p2 ->
                            if (UiUtils.isEmpty(it))return@l
                            // Accepted values run from 10 to 300 inclusive. For example, "5"
                            // raises an alert and stores nothing, while "120" is stored and the
                            // row shows "120%".
                            var value = UText.toInt(it)
                            if(value<10){
                                DiaUtils.alert("不得少于 10%")
                                return@l
                            }
                            if(value>300){
                                DiaUtils.alert("不得大于 300%")
                                return@l
                            }

                            // The preference is written only when the value changes, but the row
                            // is refreshed either way.
                            if(AppInfo.webTextSize!=value){
                                AppInfo.webTextSize = value
                                UiUtils.putInt("webTextSize",value)
                            }
                            listView.getItem(position).value="$value%"
                            listView.refreshItem(position)
                        }
                )
            }


            // 历史最大缓存数量
            app.getString(R.string.setup_cachePageSize) ->{
                DiaUtils.input(
                        app.getString(R.string.setup_cachePageSize),
                        "2 ~ 20",
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        l@{ it, p2 ->
                            var value = UText.toInt(it)
                            // Out-of-range input is clamped rather than rejected. For example, "1"
                            // becomes 2 and "80" becomes 50, and the result goes into
                            // AppInfo.maxCachePageSize.
                            if(value<2){value = 2}
                            if(value>50){value = 50}
                            AppInfo.maxCachePageSize = value
                            listView.getItem(position).value=value.toString()
                            listView.refreshItem(position)
                        }
                )
            }
            // When onOpenPageListener is set, it is called before the UA page opens.
            app.getString(R.string.UA管理)->{
                host.onOpenPageListener?.let { it() }
                Manager.open("dia:setup/ua")
            }
            app.getString(R.string.网站设定管理)->{
                Manager.open("dia:setup/web")
            }
            app.getString(R.string.位置权限管理)->{
                // Unlike the UA and X5 debug rows, this branch does not call onOpenPageListener.
                app.withActivity(LocationPermissionListener)
            }
            // 调试X5内核
            app.getString(R.string.setup_x5debug)->{
                host.onOpenPageListener?.let { it() }
                app.withActivity(X5DebugListener)
            }
            app.getString(R.string.设为默认浏览器)->{
                // The extra hint is added only when the stored "桌面图标" int is non-zero.
                val s = if (UiUtils.getInt("桌面图标",0) != 0)
                    "\n\n如果找不到 【 ${app.getString(R.string.app_name)} 】 选项，请在软件里的个性化设置中将图标桌面图标改成黑白"
                else ""
                val text = "在 【浏览器】 选项里，选择 ${app.getString(R.string.app_name)} 即可$s"
                // Confirming runs DefaultBrowserListener on the current activity through
                // App.withActivity. The cancel action is null.
                DiaUtils.text(
                        null,
                        text,
                        app.getString(R.string.confirm),
                        { App.withActivity(DefaultBrowserListener) },
                        null
                )
            }
            else->{
                // Names matching no branch, such as the toggle rows, end here with no effect.
                return
            }
        }
    }
}
