package cn.wellalix.utils

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App

/** 用 contract 启动一次请求（权限、选文件），结果交给 callback */
fun <I, O> launchOnce(aty: ComponentActivity, contract: ActivityResultContract<I, O>, input: I, callback: (O) -> Unit) {
    var launcher: ActivityResultLauncher<I>? = null
    launcher = aty.activityResultRegistry.register("r" + System.nanoTime(), contract) {
        launcher?.unregister()
        callback(it)
    }
    launcher.launch(input)
}

/** 申请权限：全部获得时 callback(true)，否则 callback(false) */
fun Pw(callback: (Boolean) -> Unit, vararg permissions: String) {
    App.withActivity { aty ->
        if (permissions.all { ContextCompat.checkSelfPermission(aty, it) == PackageManager.PERMISSION_GRANTED }) callback(true)
        else launchOnce(aty, ActivityResultContracts.RequestMultiplePermissions(), arrayOf(*permissions)) { r ->
            callback(r.values.all { it })
        }
    }
}

/** 全屏显示 view（网页视频）：full 时隐藏状态栏；退出时 listener(false) */
class SetViewFullscreenTask(
    private val listener: (Boolean) -> Unit,
    private val full: Boolean,
    private val view: View
) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) {
        (aty.window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (full) aty.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        Manager.fullscreenView = view
        CloseFullScreenTask.listener = listener
        listener(true)
    }
}

/** 退出全屏 */
object CloseFullScreenTask : (BrowserActivity) -> Unit {
    var listener: ((Boolean) -> Unit)? = null

    override fun invoke(aty: BrowserActivity) {
        val view = Manager.fullscreenView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        aty.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        Manager.fullscreenView = null
        listener?.invoke(false)
        listener = null
    }
}
