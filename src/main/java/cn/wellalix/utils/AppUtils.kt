/*
 * Helpers that need the current activity or the app context: loading an image, opening a local
 * file in another app, and editing a home item. openFile and the edit dialog run through
 * App.withActivity. EditHomeItemTask wraps the edit so it can be passed wherever a function of
 * BrowserActivity is expected.
 */
package cn.wellalix.utils

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.FileProvider
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.HomeItemSql
import com.bumptech.glide.Glide
import lib.file.util.FileTypeUtils
import m.you.hou.R
import java.io.File

object AppUtils {

    /** 把图片地址载入 img；返回是否已开始载入 */
    fun loadImage(ctx: Context, img: ImageView, url: String?): Boolean {
        // For a null or empty url, Glide isn't called, so the view keeps whatever it showed
        // before.
        if (url.isNullOrEmpty()) return false
        Glide.with(ctx).load(url).into(img)
        return true
    }

    /** 用其它应用打开本地文件（按扩展名的类型） */
    fun openFile(path: String) = App.withActivity {
        // The authority must match a FileProvider declared as the package name plus .fileprovider,
        // or getUriForFile throws.
        val uri = FileProvider.getUriForFile(it, it.packageName + ".fileprovider", File(path))
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getExtension(path)) ?: "*/*"
        // The read grant lets the receiving app open the content URI.
        it.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * 编辑首页项目的名称与网址：确定后保存并回调 callback；
     * 取消时删去这一行（调用者已用 HomeItemSql.add() 先存下了它）
     */
    fun edit首页项目(title: String, item: HomeItemSql, callback: () -> Unit) =
        DiaUtils.input(title, App.getString(R.string.title), item.name, hit2 = App.getString(R.string.url), text2 = item.url,
            onCancel = { item.delete() }) { name, url ->
            item.name = name
            item.url = url
            item.save()
            callback()
        }
}

/** 编辑首页项目（交给 App.withActivity），同 AppUtils.edit首页项目 */
class EditHomeItemTask(private val title: String, private val item: HomeItemSql, private val callback: () -> Unit) :
    (BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) = AppUtils.edit首页项目(title, item, callback)
}
