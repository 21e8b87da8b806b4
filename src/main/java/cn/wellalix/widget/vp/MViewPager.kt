/*
 * ViewPager that, unless its height is fixed, measures each attached page with unlimited height
 * and uses the tallest as an exact height; for example, pages of 120 and 300 pixels give 300.
 */
package cn.wellalix.widget.vp

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * 高度为 wrap_content 时取最高一页的高度
 */
class MViewPager(ctx: Context, attrs: AttributeSet?) : ViewPager(ctx, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var spec = heightMeasureSpec
        // With no pages attached, the height becomes 0.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                height = maxOf(height, child.measuredHeight)
            }
            spec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, spec)
    }
}
