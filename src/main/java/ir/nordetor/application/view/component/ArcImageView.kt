/*
 * Draws the image in grayscale, clipped to a large circle sized from the view width, then lays a
 * translucent white wash over the visible part. The scale factors come from XML attributes read
 * once in init. onSizeChanged turns them into pixels and rebuilds the clip path that onDraw uses,
 * so the circle depends on the latest layout width. dimY gives callers the circle's lower edge at
 * any x.
 */
package ir.nordetor.application.view.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import ir.nordetor.application.R

import kotlin.math.pow
import kotlin.math.sqrt

// Grayscale image clipped to a circle whose geometry is computed from the view width
class ArcImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Radius and centre x are fractions of the width, while the vertical translation is already in
     * pixels.
     */
    private val arcRadiusMultiplier: Float
    private val arcCenterHorizontalPosition: Float
    private val arcCenterVerticalTranslation: Int

    private var radius: Float = 1F
    private var centerX: Float = 0F
    private var centerY: Float = 0F
    private var path = Path()

    init {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ArcView, defStyleAttr, 0)
        arcRadiusMultiplier = styledAttributes.getFloat(R.styleable.ArcView_arc_radius_multiplier, 1F)
        arcCenterHorizontalPosition = styledAttributes.getFloat(R.styleable.ArcView_arc_center_horizontal_position, 1F)
        arcCenterVerticalTranslation = styledAttributes.getDimensionPixelSize(R.styleable.ArcView_arc_center_vertical_translation, 0)
        styledAttributes.recycle()

        setColorFilter(
            ColorMatrixColorFilter(
                ColorMatrix().apply{
                    // Saturation 0 makes the matrix a grayscale filter, and it applies to every
                    // image set on the view.
                    setSaturation(0F)
                }
            )
        )
    }

    /**
     * Returns the lower edge of the circle at dimX, and NaN when dimX is more than radius away
     * from centerX.
     */
    fun dimY(dimX: Float): Float = sqrt(radius.toDouble().pow(2) - (dimX.toDouble() - centerX).pow(2)).toFloat() + centerY

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        radius = arcRadiusMultiplier * width
        centerX = arcCenterHorizontalPosition * width
        // Before translation, the circle passes through the view's top-left corner. For example,
        // width 200, multiplier 1 and position 0.5 give radius 200 and centre (100, -173.2). The
        // value is NaN if centerX exceeds radius.
        centerY = -sqrt(radius.toDouble().pow(2) - centerX.toDouble().pow(2)).toFloat()
        centerY += arcCenterVerticalTranslation
        // A fresh Path is needed because addCircle appends a contour, so reusing the old path
        // would keep earlier circles.
        path = Path()
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(path)
        super.onDraw(canvas)
        // Alpha 96 of 255 whitens only the clipped region, because the clip is still active.
        canvas.drawARGB(96, 255, 255, 255)
    }
}
