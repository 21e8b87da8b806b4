/*
 * Keeps every window fragment in one list and shows only the one at selectedIndex, hiding the rest
 * in a single fragment transaction. Every change commits immediately, so the fragment manager
 * already matches the list when a method returns.
 */
package cn.wellalix.frame

import androidx.fragment.app.FragmentActivity
import cn.wellalix.page.Page

/**
 * 页面框架：浏览器的全部窗口，显示选中的窗口
 */
class PageFrame(private val activity: FragmentActivity, private val containerId: Int) {

    val windows = ArrayList<WindowFt>()
    var selectedIndex = 0

    fun getWindow(): WindowFt? = windows.getOrNull(selectedIndex)

    fun newWindow(page: Page) {
        val window = WindowFt()
        window.addPage(page)
        windows.add(window)
        activity.supportFragmentManager.beginTransaction().add(containerId, window).commitNowAllowingStateLoss()
        select(windows.lastIndex)
    }

    fun select(index: Int) {
        if (index !in windows.indices) return
        selectedIndex = index
        activity.supportFragmentManager.beginTransaction().apply {
            windows.forEachIndexed { i, w -> if (i == index) show(w) else hide(w) }
        }.commitNowAllowingStateLoss()
    }

    fun closeWindow(index: Int) {
        if (index !in windows.indices) return
        val window = windows.removeAt(index)
        activity.supportFragmentManager.beginTransaction().remove(window).commitNowAllowingStateLoss()
        // Example with windows A, B, C: closing the selected C (2) gives 2>=2, so 1; with A
        // selected and B closed it stays 0; with C selected and A closed it drops to 1, still C.
        // Closing the only window gives -1, coerced to 0, which select ignores on an empty list.
        if (selectedIndex >= windows.size || selectedIndex > index) selectedIndex--
        select(selectedIndex.coerceAtLeast(0))
    }
}
