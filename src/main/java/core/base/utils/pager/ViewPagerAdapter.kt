/*
 * PagerAdapter whose pages are prebuilt views. Each page's view is added to the pager when needed,
 * doubles as the page key, and is removed when the pager drops it.
 */
package core.base.utils.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** 一页：页面的 view */
class ViewPagerItem(val view: View)

/**
 * 以 view 为页面的 ViewPager 适配器
 */
class ViewPagerAdapter : PagerAdapter() {

    val items: MutableList<ViewPagerItem> = ArrayList()

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = items[position].view
        // A view that is already attached to another parent would make addView throw.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
