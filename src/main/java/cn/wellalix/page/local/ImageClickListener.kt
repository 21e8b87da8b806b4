/*
 * Handles the image manager buttons: type 0 flips style between 0 and 1, and any other type
 * downloads each selected image by its name and image address.
 */
package cn.wellalix.page.local

import android.view.View
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

/**
 * 页面图片管理的按钮：0 切换单列 / 多栏布局，1 把选中的图片交给下载
 */
class ImageClickListener(private val type: Int, private val page: ImageManagerLpage) : View.OnClickListener {
    override fun onClick(v: View) {
        if (type == 0) page.setViewStyle(if (page.style == 0) 1 else 0)
        else page.list.filter { it.isSelected }.forEach { WebUtils.download(it.name, it.img) }
    }
}
