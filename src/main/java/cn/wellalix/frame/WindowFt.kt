package cn.wellalix.frame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import cn.wellalix.page.Page

/**
 * 窗口：一叠页面，显示最上面的一页
 */
class WindowFt : Fragment() {

    val pages = ArrayList<Page>()
    private val containerId = View.generateViewId()

    fun getPage(): Page? = pages.lastOrNull()

    /** 窗口中标识为 sign 的页面 */
    fun getPage(sign: String): Page? = pages.find { it.PAGE_SIGN == sign }

    fun addPage(page: Page) {
        val cur = getPage()
        pages.add(page)
        if (view != null) childFragmentManager.beginTransaction().apply {
            if (cur != null) hide(cur)
            add(containerId, page)
        }.commitNowAllowingStateLoss()
    }

    /** 回到上一页；没有上一页时返回 false */
    fun back(): Boolean {
        if (pages.size < 2) return false
        val page = pages.removeAt(pages.lastIndex)
        childFragmentManager.beginTransaction().remove(page).show(getPage()!!).commitNowAllowingStateLoss()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 视图创建前加入的页面
        childFragmentManager.beginTransaction().apply {
            for (page in pages) if (!page.isAdded) {
                add(containerId, page)
                if (page != getPage()) hide(page)
            }
        }.commit()
    }
}
