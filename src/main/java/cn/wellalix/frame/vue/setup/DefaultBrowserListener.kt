/*
 * Sends the user to a system screen for choosing the default browser, picking the route from the
 * device brand and SDK level. Build.BRAND is folded into a small set of brand keys, and that key
 * is passed to UiUtils.settingType. When the result is the exact string "openSettinggType", an
 * explicit settings activity or UiUtils.openDefaultAppSettings is used. Otherwise a browsable VIEW
 * intent for mbrowser:home is started. Any exception from these steps is caught and shown to the
 * user in a dialog.
 */
package cn.wellalix.frame.vue.setup

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import lib.common.util.ui.UiUtils
import cn.wellalix.utils.DiaUtils
import androidx.appcompat.app.AppCompatActivity
import m.you.hou.R

/**
 * The object is a function of the activity, so callers can pass the object itself, as
 * SetupItemClickListener does with App.withActivity.
 */
object DefaultBrowserListener: (AppCompatActivity)->Unit {
    override fun invoke(it: AppCompatActivity) {
        // The SDK level is read once. Several branches below compare it for exact equality rather
        // than a range.
        val sdkVersion = Build.VERSION.SDK_INT
        try {
            // The brand is lowercased, so the match ignores case, and sub-brands share a key. For
            // example, "Redmi" becomes "redmi", which maps to "xiaomi". Any brand not listed maps
            // to "other".
            val trans = when(Build.BRAND.lowercase()){
                "huawei", "honor" ->{
                    "huawei"
                }
                "xiaomi", "redmi" ->{
                    "xiaomi"
                }
                "oppo", "realme" ->{
                    "oppo"
                }
                "meizu" -> {
                    "meizu"
                }
                "vivo" ->{
                    "vivo"
                }
                "samsung" ->{
                    "samsung"
                }
                "google" ->{
                    "google"
                }
                else->"other"
            }
            // 其他系统和无默认设置的系统跳转到选择默认浏览器页面
            val type = UiUtils.settingType(trans)

            // Only this exact string selects the direct-settings path. In that path, "google" and
            // "other" have no case, so nothing is started for them.
            if("openSettinggType"==type){
                when(trans){
                    "samsung" -> {
                        // Samsung on Q and above gets the permission controller's default app
                        // list. Below Q it gets the settings AdvancedAppsActivity. Both launches
                        // use request code 100.
                        val appSetting = Intent("/")
                        val comp = when {
                            sdkVersion >= Build.VERSION_CODES.Q -> {
                                ComponentName(
                                        "com.samsung.android.permissioncontroller",
                                        "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                )
                            }
                            else -> {
                                ComponentName(
                                        "com.android.settings",
                                        "com.android.settings.Settings\$AdvancedAppsActivity"
                                )
                            }
                        }
                        appSetting.component=comp
                        it.startActivityForResult(appSetting, 100)
                    }
                    "huawei" -> {
                        // Huawei is handled only on exactly Q, O_MR1 or N. Any other level, such
                        // as P, matches no branch, starts nothing and shows no error dialog.
                        when (sdkVersion) {
                            Build.VERSION_CODES.Q -> {
                                val appSetting = Intent("/")
                                val comp =
                                        ComponentName(
                                                "com.android.permissioncontroller",
                                                "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                        )
                                appSetting.component=(comp)
                                it.startActivityForResult(appSetting, 100)
                            }
                            Build.VERSION_CODES.O_MR1, Build.VERSION_CODES.N -> {
                                UiUtils.openDefaultAppSettings(it)
                            }
                        }
                    }
                    "oppo", "xiaomi", "vivo" -> {
                        UiUtils.openDefaultAppSettings(it)
                    }
                    "meizu" -> {
                        val appSetting = Intent("/")
                        // The component is set only for exactly Q or P. On any other level comp
                        // stays null, so the intent carries no explicit component.
                        var comp: ComponentName? = null
                        if (sdkVersion == Build.VERSION_CODES.Q) {
                            comp = ComponentName(
                                    "com.android.permissioncontroller",
                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                            )
                        } else if (sdkVersion == Build.VERSION_CODES.P) {
                            comp = ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.Settings\$AdvancedAppsActivity"
                            )
                        }
                        appSetting.component=(comp)
                        it.startActivityForResult(appSetting, 100)

                    }
                }
            } else{
                // This is the path for every settingType result other than "openSettinggType".
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mbrowser:home"))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("test", "test")
                it.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure message is a format string whose placeholder is filled with app_name.
            val text = String.format(it.getString(R.string.设置默认浏览器失败), it.getString(R.string.app_name))
            DiaUtils.alert(text)
        }
    }

}
