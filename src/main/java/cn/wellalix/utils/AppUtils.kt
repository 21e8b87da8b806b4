package cn.wellalix.utils

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.FileProvider
import cn.wellalix.config.App
import com.bumptech.glide.Glide
import lib.file.util.FileTypeUtils
import java.io.File

object AppUtils {

    /** 把图片地址载入 img；返回是否已开始载入 */
    fun loadImage(ctx: Context, img: ImageView, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        Glide.with(ctx).load(url).into(img)
        return true
    }

    /** 用其它应用打开本地文件（按扩展名的类型） */
    fun openFile(path: String) = App.withActivity {
        val uri = FileProvider.getUriForFile(it, it.packageName + ".fileprovider", File(path))
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getExtension(path)) ?: "*/*"
        it.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
