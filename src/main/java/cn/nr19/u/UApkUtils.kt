/*
 * Reads the icon of an APK file that is not installed.
 */
package cn.nr19.u

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * 安装包工具
 */
object UApkUtils {

    /** 安装包文件的图标，读不出时为 null */
    fun getApkIcon(context: Context, path: String): Drawable? {
        val pm = context.packageManager
        val info = pm.getPackageArchiveInfo(path, 0)?.applicationInfo ?: return null
        // Pointing both source paths at the file lets loadIcon read resources from that archive.
        info.sourceDir = path
        info.publicSourceDir = path
        return info.loadIcon(pm)
    }
}
