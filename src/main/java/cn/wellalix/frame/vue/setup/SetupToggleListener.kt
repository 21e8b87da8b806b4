/*
 * Applies a switch change on the settings list to the matching AppInfo flag, choosing the flag by
 * the label of the row at the given position. For three of the switches, the new state is written
 * to AppInfo and saved with UiUtils.putBoolean under a fixed key, but only when it differs. The
 * image switch always passes its state to AppInfo.changeNoImage, and labels matching none of the
 * four rows are ignored.
 */
package cn.wellalix.frame.vue.setup

import lib.common.util.ui.UiUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.view.list.list_ed.EdListView
import m.you.hou.R

class SetupToggleListener(val listView: EdListView): (Boolean, Int)->Unit {
    override fun invoke(isChecked: Boolean, position: Int) {
        // The position indexes listView.list directly, so a row must exist there.
        val item = listView.list[position]
        var app = App
        when(item.name){
            app.getString(R.string.dwRefersh)->{
                // Unchanged states are skipped, so toggling true twice saves only once.
                if(AppInfo.enableDownRefresh!=isChecked){
                    AppInfo.enableDownRefresh = isChecked
                    UiUtils.putBoolean("enableDownRefresh",isChecked)
                }
            }
            // 是否禁止加载网页图片
            app.getString(R.string.setup_nopic)->{
                // No change check here. The value goes straight to AppInfo.changeNoImage.
                AppInfo.changeNoImage(isChecked)
            }
            // 网页使用系统长按手势
            app.getString(R.string.setup_web2systemMenu)->{
                if(AppInfo.enableSystemLongMenu!=isChecked){
                    AppInfo.enableSystemLongMenu = isChecked
                    UiUtils.putBoolean("enableSystemLongMenu",isChecked)
                }
            }
            // 允许网页打开第三方应用
            app.getString(R.string.setup_web2thridapp)->{
                if(AppInfo.enableThirdUrl!=isChecked){
                    AppInfo.enableThirdUrl = isChecked
                    UiUtils.putBoolean("enableThirdUrl",isChecked)
                }
            }
            else->{}
        }
    }
}
