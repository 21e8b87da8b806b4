package cn.wellalix.utils

import android.content.Context
import android.widget.ImageView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.HomeItemSql
import com.bumptech.glide.Glide
import m.you.hou.R

object AppUtils {

    /** 把图片地址载入 img；返回是否已开始载入 */
    fun loadImage(ctx: Context, img: ImageView, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        Glide.with(ctx).load(url).into(img)
        return true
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
