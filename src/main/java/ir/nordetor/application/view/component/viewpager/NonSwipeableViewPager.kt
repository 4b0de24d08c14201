package ir.nordetor.application.view.component.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that pages only from code: touches never swipe it. setScrollDurationFactor
 * stretches the smooth-scroll animation of setCurrentItem(item, true).
 */
class NonSwipeableViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val scroller = FactorScroller(context)

    init {
        // ViewPager keeps its Scroller in a private field; replacing it is the only way to change
        // the duration of its page animation.
        try {
            ViewPager::class.java.getDeclaredField("mScroller").apply {
                isAccessible = true
                set(this@NonSwipeableViewPager, scroller)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setScrollDurationFactor(factor: Double) {
        scroller.factor = factor
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = false

    private class FactorScroller(context: Context) : Scroller(context, Interpolator { t ->
        // ViewPager's own quintic ease-out
        val x = t - 1f
        x * x * x * x * x + 1f
    }) {
        var factor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, (duration * factor).toInt())
        }
    }
}
