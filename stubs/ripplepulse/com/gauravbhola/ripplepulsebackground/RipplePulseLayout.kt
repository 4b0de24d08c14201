// A small replacement of the RipplePulseBackground library for this project: RipplePulseLayout, a
// layout that draws circles pulsing out from its centre behind its children while the animation runs.
package com.gauravbhola.ripplepulsebackground

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.hypot

class RipplePulseLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0, 150, 136) }
    private var animator: ValueAnimator? = null

    init {
        setWillNotDraw(false)
    }

    fun startRippleAnimation() {
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { invalidate() }
            start()
        }
    }

    fun stopRippleAnimation() {
        animator?.cancel()
        animator = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val fraction = animator?.animatedValue as? Float ?: return
        val radius = hypot(width / 2f, height / 2f) * fraction
        paint.alpha = ((1 - fraction) * 120).toInt()
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
