/*
 * Implements one browser window as a fragment holding a stack of page fragments inside a
 * FrameLayout with a generated id. addPage pushes a page and trims the stack, back moves the top
 * page onto forwardPages, and forward moves it back again; all three hide or show fragments rather
 * than recreate them. Pages added before the view exists stay only in the list until onViewCreated
 * attaches them. pageAnim and PAGE_SLIDES supply the transition for each move.
 */
package cn.wellalix.frame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import cn.wellalix.config.AppInfo
import cn.wellalix.page.Page
import m.you.hou.R

/** 翻页动画（AppInfo.pageAnim：0 无，1 平移，2 覆盖）；open 为显示新页面，否则为后退 */
fun FragmentTransaction.pageAnim(open: Boolean): FragmentTransaction = when (AppInfo.pageAnim) {
    // Any value other than 1 or 2, including 0, returns the transaction without custom animations.
    1 -> if (open) setCustomAnimations(R.anim.page_in_right, R.anim.page_out_left)
        else setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    2 -> if (open) setCustomAnimations(R.anim.page_in_right, R.anim.page_stay)
        else setCustomAnimations(R.anim.page_stay, android.R.anim.slide_out_right)
    else -> this
}

/** 翻页动画的平移：起止位置（页面宽度的倍数）；Page.onCreateAnimator 按它做属性动画 */
val PAGE_SLIDES = mapOf(
    R.anim.page_in_right to (1f to 0f), R.anim.page_out_left to (0f to -1f), R.anim.page_stay to (0f to 0f),
    android.R.anim.slide_in_left to (-1f to 0f), android.R.anim.slide_out_right to (0f to 1f)
)

/**
 * 窗口：一叠页面，显示最上面的一页；后退离开的页面留到加入新页面时，供前进回去
 */
class WindowFt : Fragment() {

    val pages = ArrayList<Page>()
    // 后退离开的页面，最近离开的在最后
    private val forwardPages = ArrayList<Page>()
    // Generated once per instance, so each window's container id is distinct within the activity.
    private val containerId = View.generateViewId()

    fun getPage(): Page? = pages.lastOrNull()

    /** 窗口中标识为 sign 的页面 */
    fun getPage(sign: String): Page? = pages.find { it.PAGE_SIGN == sign }

    /** 加入页面：丢弃后退离开的页面，页面超过页面缓存数量（AppInfo.maxCachePageSize）时丢弃最早的 */
    fun addPage(page: Page) {
        val cur = getPage()
        pages.add(page)
        // drop is computed after the new page is pushed. With maxCachePageSize 3 and 5 pages now,
        // take(2) drops the two oldest; with 3 or fewer pages no older page is dropped.
        // forwardPages are always dropped, because a new page ends forward history.
        val drop = forwardPages + pages.take((pages.size - AppInfo.maxCachePageSize).coerceAtLeast(0))
        forwardPages.clear()
        pages.removeAll(drop)
        // Without a view only the list changes; onViewCreated attaches whatever pages remain.
        if (view != null) childFragmentManager.beginTransaction().apply {
            drop.forEach { remove(it) }
            pageAnim(true)
            if (cur != null) hide(cur)
            add(containerId, page)
        }.commitNowAllowingStateLoss()
    }

    /** 回到上一页；没有上一页时返回 false */
    fun back(): Boolean {
        if (pages.size < 2) return false
        // The size check above guarantees that a page remains on top after this removal, so
        // getPage() below is not null.
        val page = pages.removeAt(pages.lastIndex)
        forwardPages.add(page)
        // 留下的页面暂停（网页、视频停在 onPause）
        childFragmentManager.beginTransaction().pageAnim(false).hide(page).show(getPage()!!)
            .setMaxLifecycle(page, Lifecycle.State.STARTED).commitNowAllowingStateLoss()
        return true
    }

    /** 回到后退离开的页面；没有时返回 false */
    fun forward(): Boolean {
        // The page taken here was only hidden and capped at STARTED by back, so showing it and
        // raising the cap to RESUMED restores it without recreating it.
        val page = forwardPages.removeLastOrNull() ?: return false
        val cur = getPage()!!
        pages.add(page)
        childFragmentManager.beginTransaction().pageAnim(true).hide(cur).show(page)
            .setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNowAllowingStateLoss()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 视图创建前加入的页面
        childFragmentManager.beginTransaction().apply {
            // Pages that are already added are skipped, and only the top page stays visible. This
            // transaction uses commit, so it runs later rather than immediately like the others.
            for (page in pages) if (!page.isAdded) {
                add(containerId, page)
                if (page != getPage()) hide(page)
            }
        }.commit()
    }
}
