package cn.wellalix.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object AppUtils {

    /** 把图片地址载入 img；返回是否已开始载入 */
    fun loadImage(ctx: Context, img: ImageView, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        Glide.with(ctx).load(url).into(img)
        return true
    }
}
