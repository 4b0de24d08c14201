// A small replacement of the CircularProgressIndicator library for this project: a ring filled
// clockwise to current/max, with the text of a ProgressTextAdapter in its middle when one is set.
package antonkozyriatskyi.circularprogressindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Unlike the library, this view reads none of its XML attributes, always starts the arc at the top
 * going clockwise, and draws no text until an adapter is set.
 */
class CircularProgressIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface ProgressTextAdapter {
        fun formatText(currentProgress: Double): String
    }

    private var maxProgress = 100.0
    private var currentProgress = 0.0
    private var textAdapter: ProgressTextAdapter? = null
    private val stroke = resources.displayMetrics.density * 4
    private val ringPaint = paint(Color.LTGRAY).apply { style = Paint.Style.STROKE; strokeWidth = stroke }
    private val progressPaint = paint(Color.rgb(0, 150, 136)).apply { style = Paint.Style.STROKE; strokeWidth = stroke }
    private val textPaint = paint(Color.DKGRAY).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()

    private fun paint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    fun setMaxProgress(max: Double) = setProgress(currentProgress, max)

    fun setCurrentProgress(current: Double) = setProgress(current, maxProgress)

    fun setProgress(current: Double, max: Double) {
        currentProgress = current
        maxProgress = max
        invalidate()
    }

    fun setProgressTextAdapter(adapter: ProgressTextAdapter) {
        textAdapter = adapter
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        oval.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawOval(oval, ringPaint)
        val sweep = if (maxProgress > 0) (360 * currentProgress / maxProgress).toFloat().coerceIn(0f, 360f) else 0f
        canvas.drawArc(oval, -90f, sweep, false, progressPaint)
        textAdapter?.let {
            textPaint.textSize = height / 4f
            canvas.drawText(it.formatText(currentProgress), width / 2f, (height - textPaint.ascent() - textPaint.descent()) / 2, textPaint)
        }
    }
}
