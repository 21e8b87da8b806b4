/*
 * Callbacks used by the settings list after a dialog answer or for a plain entry: switching the
 * web core, opening pages or dialogs, restarting the activity, and applying night mode or page
 * animation. The dialog callbacks act only on button 0.
 */
package cn.wellalix.frame.vue.setup

import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.Start
import cn.wellalix.dialog.Dia位置权限管理
import cn.wellalix.utils.Manager
import m.you.hou.R

/** 确认切换内核：换用 core 号内核（X5 先初始化），并更新内核一行 */
class X5ConfirmListener(private val click: SetupItemClickListener, private val core: Int) : (Int) -> Unit {
    override fun invoke(button: Int) {
        if (button != 0) return
        // The core is stored first and then initialised on the activity; only then is the row text
        // changed to webCores[core], with the row found by its title.
        AppInfo.changeWebCore(core)
        App.withActivity { Start.ininX5Web(it) }
        val i = click.listView.list.indexOfFirst { it.name == App.getString(R.string.setup_webcore) }
        click.listView.setValue(i, click.webCores[core])
    }
}

/** 位置权限管理 */
object LocationPermissionListener : (BrowserActivity) -> Unit {
    /**
     * Shows the location permission dialog on the activity's fragment manager, without a tag.
     */
    override fun invoke(aty: BrowserActivity) = Dia位置权限管理().show(aty.supportFragmentManager, null)
}

/** X5 内核的调试页 */
object X5DebugListener : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) = Manager.open("http://debugtbs.qq.com")
}

/** 伪装包名更改后：确定则重启界面 */
object ShowReAppTipsListener : (Int) -> Unit {
    override fun invoke(button: Int) {
        if (button == 0) App.withActivity {
            // Starting a new BrowserActivity and finishing this one rebuilds the interface.
            it.startActivity(Intent(it, BrowserActivity::class.java))
            it.finish()
        }
    }
}

/** 按 AppInfo.nightMode（0 跟随系统，1 开启，2 关闭）设置界面的夜间模式 */
object NightModeReload : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) {
        // Any stored value other than 1 or 2 is treated as follow-system; localNightMode applies
        // to this activity only.
        aty.delegate.localNightMode = when (AppInfo.nightMode) {
            1 -> AppCompatDelegate.MODE_NIGHT_YES
            2 -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    }
}

/** 翻页动画改变：当前页面重新读取设置 */
object PageAnimReload : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) = aty.reload()
}
