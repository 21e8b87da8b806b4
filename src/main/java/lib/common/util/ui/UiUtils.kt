/*
 * Thin wrappers over text checks, view lookups, Configs reads and writes, and a few system actions
 * for setting the default browser and reading an APK's label. settingType returns
 * "openSettinggType" only for exact lowercase brand names in its list, so "Samsung" gets
 * "chooserType".
 */
package lib.common.util.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import cn.nr19.u.UView
import cn.wellalix.utils.Configs

/**
 * 界面与文字小工具；设置值读写 Configs
 */
object UiUtils {

    /** null 或空文本 */
    fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()

    /** null、空或只有空白 */
    fun isBlank(str: String?): Boolean = str.isNullOrBlank()

    /**
     * Null-safe: two nulls count as equal.
     */
    fun eq(a: String?, b: String?): Boolean = a == b

    fun getX(view: View): Float = UView.getX(view)

    fun getY(view: View): Float = UView.getY(view)

    fun findTextView(view: View, id: Int): TextView = view.findViewById(id)

    fun setTextColor(view: TextView, color: Int) = view.setTextColor(color)

    fun getBoolean(key: String, def: Boolean): Boolean = Configs.get(key, def)

    fun getInt(key: String, def: Int): Int = Configs.get(key, def)

    fun getString(key: String, def: String): String = Configs.get(key, def)

    fun putBoolean(key: String, value: Boolean) = Configs.set(key, value)

    fun putInt(key: String, value: Int) = Configs.set(key, value)

    fun putString(key: String, value: String) = Configs.set(key, value)

    /** 设为默认浏览器的方式：有系统默认应用设置页的品牌为 "openSettinggType"，其它交给系统选择浏览器 */
    fun settingType(brand: String): String =
        if (brand in arrayOf("samsung", "huawei", "oppo", "xiaomi", "vivo", "meizu")) "openSettinggType" else "chooserType"

    /** 打开系统的默认应用设置 */
    fun openDefaultAppSettings(activity: Activity) =
        activity.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))

    /** 安装包文件的应用名，读不出时为 null */
    fun getApkName(ctx: Context, path: String): String? {
        // Returns null when the file can't be parsed as a package.
        val info = ctx.packageManager.getPackageArchiveInfo(path, 0)?.applicationInfo ?: return null
        // Both source paths point at the archive so that loadLabel can read the label from the
        // uninstalled file's resources.
        info.sourceDir = path
        info.publicSourceDir = path
        return info.loadLabel(ctx.packageManager).toString()
    }
}
