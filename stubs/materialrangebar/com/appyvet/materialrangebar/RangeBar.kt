// A small replacement of the MaterialRangeBar library for this project: RangeBar, a bar of ticks
// 0, 1, ... 10 (pin index = pin value) with a left and a right pin dragged to the nearest tick.
package com.appyvet.materialrangebar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Draws a bar of eleven ticks with a left and a right pin, each labelled with its index. A touch
 * down picks the pin nearer the touched tick, or the left one when both sit on the same tick above
 * 0. Later moves shift that pin to the nearest tick without passing the other pin, and each change
 * redraws and reports both indices to the listener.
 */
class RangeBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnRangeBarChangeListener {
        fun onRangeChangeListener(
            rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, leftPinValue: String, rightPinValue: String
        )

        fun onTouchStarted(rangeBar: RangeBar)

        fun onTouchEnded(rangeBar: RangeBar)
    }

    /**
     * The ticks are always 0 to 10 here, whatever the layout says; the library takes its tick
     * start, end and interval from attributes or setters.
     */
    private val tickCount = 11
    private var leftIndex = 0
    private var rightIndex = tickCount - 1
    private var draggingLeft = false
    private var listener: OnRangeBarChangeListener? = null
    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 2 * density }
    private val pinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0, 150, 136); strokeWidth = 4 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY; textSize = 12 * density; textAlign = Paint.Align.CENTER
    }

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener) {
        this.listener = listener
    }

    fun setRangePinsByIndices(leftPinIndex: Int, rightPinIndex: Int) {
        leftIndex = leftPinIndex.coerceIn(0, tickCount - 1)
        rightIndex = rightPinIndex.coerceIn(leftIndex, tickCount - 1)
        notifyChange()
    }

    private fun notifyChange() {
        invalidate()
        listener?.onRangeChangeListener(this, leftIndex, rightIndex, leftIndex.toString(), rightIndex.toString())
    }

    private val margin get() = 16 * density
    private fun tickX(index: Int) = margin + index * (width - 2 * margin) / (tickCount - 1)
    private fun nearestTick(x: Float) =
        ((x - margin) / (width - 2 * margin) * (tickCount - 1)).roundToInt().coerceIn(0, tickCount - 1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((48 * density).toInt(), heightMeasureSpec)
        )

    override fun onDraw(canvas: Canvas) {
        val y = height * 2 / 3f
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, barPaint)
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, pinPaint)
        for (index in listOf(leftIndex, rightIndex)) {
            canvas.drawCircle(tickX(index), y, 8 * density, pinPaint)
            canvas.drawText(index.toString(), tickX(index), y - 12 * density, textPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val tick = nearestTick(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                draggingLeft = abs(tick - leftIndex) < abs(tick - rightIndex) ||
                    (tick == leftIndex && tick == rightIndex && tick > 0)
                listener?.onTouchStarted(this)
            }
            else -> {
                if (draggingLeft && tick != leftIndex && tick <= rightIndex) {
                    leftIndex = tick
                    notifyChange()
                } else if (!draggingLeft && tick != rightIndex && tick >= leftIndex) {
                    rightIndex = tick
                    notifyChange()
                }
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    listener?.onTouchEnded(this)
                }
            }
        }
        return true
    }
}
