package cn.wellalix.utils

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cn.wellalix.config.App
import m.you.hou.R
import java.io.File

/**
 * 有读写权限时选一张图片，复制到应用目录后回调其路径
 */
class AppUtilsSelectImage(private val listener: (String) -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (!granted) return App.toast(App.getString(R.string.tips_noFileRead2WritePw))
        App.withActivity { aty ->
            var launcher: ActivityResultLauncher<String>? = null
            launcher = aty.activityResultRegistry.register("image" + System.nanoTime(), ActivityResultContracts.GetContent()) { uri ->
                launcher?.unregister()
                if (uri == null) return@register
                val file = File(aty.filesDir, "image" + System.currentTimeMillis())
                aty.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                listener(file.absolutePath)
            }
            launcher.launch("image/*")
        }
    }
}
