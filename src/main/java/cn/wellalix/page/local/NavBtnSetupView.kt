/*
 * Lets the user reassign the five bottom navigation slots. The slot functions live in Configs
 * under "navButtons" as comma-separated numbers. onClick2 selects a slot, onClick writes the
 * tapped function into it, and update redraws each slot's label, coloured by whether it is
 * selected. run maps the same numbers to actions. After each change the activity is told to update
 * its navigation buttons.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.ButterKnife
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.DiaMenu
import cn.wellalix.dialog.DiaWindow
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.Configs
import cn.wellalix.utils.Manager
import m.you.hou.R

/**
 * 导航按钮设置（m:naver）：f0..f4 为底部导航栏的五个位置，显示各自的功能；点一个位置，
 * 再点一个功能图标（v1..v5 后退、前进、主页、窗口、菜单，u1..u4 刷新、书签、历史、设置），
 * 这个位置就换成该功能
 */
class NavBtnSetupView(context: Context) : VuePage(context, null) {

    lateinit var btU1: ImageView
    lateinit var btU2: ImageView
    lateinit var btU3: ImageView
    lateinit var btU4: ImageView
    lateinit var btV1: ImageView
    lateinit var btV2: ImageView
    lateinit var btV3: ImageView
    lateinit var btV4: ImageView
    lateinit var btV5: ImageView
    lateinit var f0: TextView
    lateinit var f1: TextView
    lateinit var f2: TextView
    lateinit var f3: TextView
    lateinit var f4: TextView

    // 选中的位置
    private var selectedIndex = 0

    init {
        name = App.getString(R.string.set2ui2nav2configs)
        setView(inflate(context, R.layout.lpage_naver, null))
        ButterKnife.bind(this, this)
        update()
    }

    /** 点功能图标：选中的位置换成这个功能 */
    fun onClick(v: View) {
        val buttons = getButtons().toMutableList()
        // Function numbers follow this list: v1..v5 are 0..4 and u1..u4 are 5..8, matching NAMES
        // and run. For example, with slot 3 selected and "0,1,2,3,4" stored, tapping btU2 stores
        // "0,1,2,6,4".
        buttons[selectedIndex] = listOf(btV1, btV2, btV3, btV4, btV5, btU1, btU2, btU3, btU4).indexOf(v)
        Configs.set("navButtons", buttons.joinToString(","))
        update()
        App.withActivity { it.updateNavButtons() }
    }

    /** 点位置：选中它 */
    fun onClick2(v: View) {
        selectedIndex = positions().indexOf(v)
        update()
    }

    private fun positions() = listOf(f0, f1, f2, f3, f4)

    /**
     * Each stored entry's position indexes positions(), and its number indexes NAMES. The list may
     * therefore hold at most five entries, each from 0 to 8.
     */
    private fun update() = getButtons().forEachIndexed { i, fn ->
        positions()[i].setText(NAMES[fn])
        positions()[i].setTextColor(App.getColor(if (i == selectedIndex) R.color.select else R.color.text))
    }

    companion object {
        // 功能名，顺序同 v1..v5、u1..u4
        val NAMES = intArrayOf(
            R.string.nav_back, R.string.nav_forward, R.string.nav_home, R.string.nav_window, R.string.nav_menu,
            R.string.refresh, R.string.bookmark, R.string.history, R.string.setup
        )

        /** 导航栏五个位置的功能 */
        fun getButtons(): List<Int> = Configs.get("navButtons", "0,1,2,3,4").split(",").map { it.toInt() }

        /** 执行功能 fn */
        fun run(aty: BrowserActivity, fn: Int) {
            // Numbers outside 0..8 match no branch and do nothing.
            when (fn) {
                0 -> aty.onBackPressed()
                1 -> Manager.goForward()
                2 -> Manager.open(AppInfo.homeUrl)
                3 -> DiaWindow().show(aty.supportFragmentManager, null)
                4 -> DiaMenu().show(aty.supportFragmentManager, null)
                5 -> Manager.onReload()
                6 -> Manager.open(":bookmark")
                7 -> Manager.open(":history")
                8 -> Manager.open(":setup")
            }
        }
    }
}
