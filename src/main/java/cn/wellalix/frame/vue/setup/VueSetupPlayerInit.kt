/*
 * Fills the player settings list with three rows, each showing the current AppInfo value as text.
 * VueSetupPlayerItemClick and VueSetupPlayerSwitch later find these rows by the same titles.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import m.you.hou.R

class VueSetupPlayerInit(private val listView: EdListView): Function0<Unit> {
    override fun invoke() {

        listView.addItem(
                EdListItem(
                        0,
                        App.getString(R.string.set2player2speed),
                        AppInfo.videoLongSpeed.toString()
                )
        )

        // The two boolean settings use type 2 and the speed row uses 0. The handlers match rows by
        // title, not by this number.
        listView.addItem(
                EdListItem(
                        2,
                        App.getString(R.string.set2player2screen),
                        AppInfo.videoAutoScreen.toString()
                )
        )

        listView.addItem(
                EdListItem(
                        2,
                        App.getString(R.string.set2player2autofloat),
                        AppInfo.videoAutoFloat.toString()
                )
        )

    }
}
