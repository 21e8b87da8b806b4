/*
 * Handles taps on the player settings list. Only the row titled with the speed string reacts,
 * opening a decimal number input prefilled with AppInfo.videoLongSpeed.
 */
package cn.wellalix.frame.vue.setup

import android.text.InputType
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListView
import lib.common.util.ui.UiUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import m.you.hou.R

class VueSetupPlayerItemClick(private val listView: EdListView): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val name = listView.list[position].name
        if(name == App.getString(R.string.set2player2speed)){
            DiaUtils.input(
                    App.getString(R.string.set2player2speed),
                    AppInfo.videoLongSpeed,
                    inType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            ){ t1, t2 ->
                AppInfo.videoLongSpeed = t1
                // The entered text updates AppInfo, is saved under the key videoLongSpeed, and
                // then replaces the value shown in the tapped row.
                UiUtils.putString("videoLongSpeed",t1)
                listView.setValue(position,t1)
            }
        }
    }

}
