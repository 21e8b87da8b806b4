package lib.base.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.wellalix.frame.vue.VueBookmark
import cn.wellalix.frame.vue.VueHistory
import cn.wellalix.frame.vue.VueHome
import cn.wellalix.frame.vue.VueText
import cn.wellalix.frame.vue.setup.VueSetupAdblock
import cn.wellalix.frame.vue.setup.VueSetup
import cn.wellalix.frame.vue.setup.VueSetupPlayer
import cn.wellalix.frame.vue.setup.VueSetupPrivacy
import cn.wellalix.frame.vue.setup.VueSetupSearch
import cn.wellalix.frame.vue.setup.VueSetupUa
import cn.wellalix.frame.vue.setup.VueSetupUi
import cn.wellalix.frame.vue.setup.VueSetupScript
import cn.wellalix.page.base.VuePage
import cn.wellalix.page.local.ScriptErLpage
import lib.browser.util.StrUtils
import m.you.hou.R

/**
 * 由界面地址（m:X、dia:X、:X）创建功能界面；未知地址返回 null
 */
fun Context.createPage(url: String, sign: String?): VuePage? {
    val path = url.substringAfter(":")
    return when (path.substringBefore("?")) {
        "home" -> VueHome(this)
        "setup/ad" -> VueSetupAdblock(this)
        "setup" -> VueSetup(this)
        "setup/ui" -> VueSetupUi(this)
        "setup/ys" -> VueSetupPrivacy(this)
        "setup/so" -> VueSetupSearch(this)
        "setup/player" -> VueSetupPlayer(this)
        "setup/ua" -> VueSetupUa(this)
        "setup/jb" -> VueSetupScript(this)
        "script" -> ScriptErLpage(this).apply { load(url) }
        "about" -> VueText(this, getString(R.string.name_menu_about)).apply {
            textView.text = getString(R.string.app_name) + " " + packageManager.getPackageInfo(packageName, 0).versionName
        }
        "logcat" -> VueText(this, getString(R.string.loadLogcat)).apply { showPageContent(StrUtils.after(url, "sign=") ?: "", "logcat") }
        "code" -> VueText(this, getString(R.string.code)).apply { showPageContent(StrUtils.after(url, "sign=") ?: "", "code") }
        "bookmark" -> VueBookmark(this, 0)
        "history" -> VueHistory(this)
        else -> if (path.startsWith("bookmark/")) VueBookmark(this, path.substringAfter("/").toInt()) else null
    }
}

/** 显示一行提示的界面 */
fun Context.errorView(msg: String): View = TextView(this).apply {
    text = msg
    gravity = Gravity.CENTER
}
