/*
 * Reacts to the switch rows of the player settings list, matched by title, by updating AppInfo and
 * saving the flag.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.FloatPlayerUtils
import cn.nr19.u.view.list.list_ed.EdListView
import lib.common.util.ui.UiUtils
import m.you.hou.R

class VueSetupPlayerSwitch(private val listView: EdListView): Function2<Boolean, Int, Unit> {
    override fun invoke(isChecked: Boolean, position: Int) {
        val name = listView.list[position].name
        when (name) {
            App.getString(R.string.set2player2autofloat) -> {
                // Auto-float acts only on a real change, and switching it off also calls
                // FloatPlayerUtils.close.
                if(AppInfo.videoAutoFloat != isChecked){
                    AppInfo.videoAutoFloat = isChecked
                    UiUtils.putBoolean("enShipPingXuanFu",isChecked)
                    if(!isChecked){
                        FloatPlayerUtils.close()
                    }
                }
            }
            App.getString(R.string.set2player2screen) -> {
                // Screen detection is written and saved on every call, whether or not it changed.
                AppInfo.videoAutoScreen = isChecked
                UiUtils.putBoolean("video识别横竖屏",isChecked)
            }
        }
    }
}
