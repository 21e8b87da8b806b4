/*
 * Base fragment for one page of a browser window. It carries the page's url, name, sign, keyword,
 * colour, engine, progress and ad count as public fields. Subclasses override the open hooks for
 * back, reload, bookmark and content. onRefreshPage and initViewFinished both hand the page to
 * Manager.onPageChange. Events are collected in a copy-on-write list, and page transitions are
 * built as TRANSLATION_X animators.
 */
package cn.wellalix.page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import cn.wellalix.config.App
import cn.wellalix.config.item.NavEventItem
import cn.wellalix.frame.PAGE_SLIDES
import cn.wellalix.utils.Manager

/**
 * 页面：浏览器窗口中的一页（网页、视频、功能界面）
 */
open class Page : Fragment() {

    var PAGE_URL = ""
    var PAGE_NAME = ""
    // 页面唯一标识
    var PAGE_SIGN = "p" + System.nanoTime()
    var PAGE_KEYWORD = ""
    var PAGE_COLOR_HEADER = 0
    var PAGE_ENGINE = 0
    var PAGE_PROGRESS = 0
    var PAGE_AD_SIZE = 0

    /**
     * Falls back to App.ctx while the fragment is detached, so callers always get a Context.
     */
    val ctx: Context
        get() = context ?: App.ctx

    // 0 未加载，其它值为预加载状态
    private var preLoad = 0

    fun isPreLoad(): Int = preLoad

    fun setPreLoad(state: Int) {
        preLoad = state
    }

    // 页面事件（如嗅探到的视频）；资源线程加入，界面线程读取
    val eventList = java.util.concurrent.CopyOnWriteArrayList<NavEventItem>()

    fun addEvent(item: NavEventItem) {
        eventList.add(item)
    }

    fun clearEvent() {
        eventList.clear()
    }

    // 页面内触摸滑动时，请求父控件不要拦截触摸事件
    var touchSlideStateListener: ((Boolean) -> Unit)? = null

    /** 返回：已处理返回 true */
    open fun onBack(): Boolean = false

    open fun onReload() {}

    open fun addBookmark() {}

    open fun getPageContent(item: String): String? = null

    open fun getPageContent(sign: String, callback: (String) -> Unit) {
        // The default callback form calls the synchronous lookup and invokes the callback right
        // away, passing "" when the lookup returns null.
        callback(getPageContent(sign) ?: "")
    }

    open fun sendSign(item: String) {}

    /** 页面信息改变，刷新界面 */
    fun onRefreshPage() {
        Manager.onPageChange(this)
    }

    /** 翻页动画（WindowFt 的 pageAnim）做成属性动画：用 view 动画时，隐藏的页面不等滑完就消失 */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        // A nextAnim with no PAGE_SLIDES entry returns null, so no animator is used. The pair
        // holds start and end as fractions of the parent width. For example, (1, 0) on a 1080
        // pixel parent slides from 1080 to 0.
        val (from, to) = PAGE_SLIDES[nextAnim] ?: return null
        // With no parent view the width is 0, so both ends are 0 and the page does not move.
        val width = (view?.parent as? View)?.width ?: 0
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from * width, to * width).apply {
            duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            // 滑出后隐藏的页面回到原位
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view?.translationX = 0f
                }
            })
        }
    }

    /** 页面加载完成 */
    fun initViewFinished() {
        Manager.onPageChange(this)
    }
}
