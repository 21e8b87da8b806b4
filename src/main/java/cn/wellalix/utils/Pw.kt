/*
 * Requests runtime permissions as a side effect of construction. If all are already granted, the
 * callback gets true at once. Otherwise a launcher is registered under a fresh key and launched,
 * and it unregisters itself when the result arrives.
 */
package cn.wellalix.utils

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import cn.wellalix.config.App

/**
 * 申请权限：都已获得时直接回调 true，否则向用户申请，回调是否全部获得
 */
class Pw(callback: (Boolean) -> Unit, vararg permissions: String) {

    companion object {
        /**
         * Incremented per request so each registration key is unique.
         */
        private var count = 0
    }

    init {
        App.withActivity { aty ->
            if (permissions.all { ContextCompat.checkSelfPermission(aty, it) == PackageManager.PERMISSION_GRANTED }) {
                callback(true)
                return@withActivity
            }
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = aty.activityResultRegistry.register("pw" + count++, ActivityResultContracts.RequestMultiplePermissions()) {
                launcher?.unregister()
                // An empty result counts as refused.
                callback(it.isNotEmpty() && it.values.all { granted -> granted })
            }
            launcher.launch(arrayOf(*permissions))
        }
    }
}
