package lib.base.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.wellalix.frame.vue.VueHome
import cn.wellalix.frame.vue.VueText
import cn.wellalix.frame.vue.setup.VueSetupAdblock
import cn.wellalix.page.base.VuePage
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
        "about" -> VueText(this, getString(R.string.name_menu_about)).apply {
            textView.text = getString(R.string.app_name) + " " + packageManager.getPackageInfo(packageName, 0).versionName
        }
        "logcat" -> VueText(this, getString(R.string.loadLogcat)).apply { showPageContent(StrUtils.after(url, "sign=") ?: "", "logcat") }
        "code" -> VueText(this, getString(R.string.code)).apply { showPageContent(StrUtils.after(url, "sign=") ?: "", "code") }
        else -> null
    }
}

/** 显示一行提示的界面 */
fun Context.errorView(msg: String): View = TextView(this).apply {
    text = msg
    gravity = Gravity.CENTER
}
