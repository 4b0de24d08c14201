/*
 * Paints a filled circle sized from the view width, using the same attribute-driven geometry as
 * the grayscale image variant. Colour and scale factors are read once in init, and the colour is
 * copied into the paint. onSizeChanged converts the factors to pixels, and onDraw draws the circle
 * from those values.
 */
package ir.nordetor.application.view.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import ir.nordetor.application.R

import kotlin.math.pow
import kotlin.math.sqrt

// Filled circle whose geometry is computed from the view width
class ArcView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val arcRadiusMultiplier: Float
    private val arcCenterHorizontalPosition: Float
    private val arcCenterVerticalTranslation: Int
    private val arcColor: Int

    private var radius: Float = 1F
    private var centerX: Float = 0F
    private var centerY: Float = 0F
    private var paint = Paint()

    init {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ArcView, defStyleAttr, 0)
        // As an ARGB int, -1 is opaque white, which is used when arc_color is absent.
        arcColor = styledAttributes.getColor(R.styleable.ArcView_arc_color, -1)
        arcRadiusMultiplier = styledAttributes.getFloat(R.styleable.ArcView_arc_radius_multiplier, 1F)
        arcCenterHorizontalPosition = styledAttributes.getFloat(R.styleable.ArcView_arc_center_horizontal_position, 1F)
        arcCenterVerticalTranslation = styledAttributes.getDimensionPixelSize(R.styleable.ArcView_arc_center_vertical_translation, 0)
        styledAttributes.recycle()

        // This runs after arcColor is read because the paint takes its colour only here.
        init()
    }

    private fun init() {
        paint.style = Paint.Style.FILL
        paint.color = arcColor
    }

    /**
     * Gives the y of the circle's lower half at dimX. Before the first size change it uses radius
     * 1 centred at the origin.
     */
    fun dimY(dimX: Float): Float = sqrt(radius.toDouble().pow(2) - (dimX.toDouble() - centerX).pow(2)).toFloat() + centerY

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        radius = arcRadiusMultiplier * width
        centerX = arcCenterHorizontalPosition * width
        // Puts the circle through the top-left corner before translation. With defaults 1 and 1
        // and width 300, the result is radius 300 and centre (300, 0).
        centerY = -sqrt(radius.toDouble().pow(2) - centerX.toDouble().pow(2)).toFloat()
        centerY += arcCenterVerticalTranslation
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, paint)
    }
}
