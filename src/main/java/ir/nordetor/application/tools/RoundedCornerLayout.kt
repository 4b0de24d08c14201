package ir.nordetor.application.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.widget.FrameLayout

import ir.nordetor.application.R

/**
 * The `RoundedCornerLayout` class is a custom layout that provides rounded corners for its content.
 *
 * @property paint the paint for drawing on the canvas
 * @property cornerRadius the radius of the rounded corners in pixels
 * @property maskBitmap the bitmap used to create the rounded corners
 * @property maskPaint the paint used to draw the mask bitmap
 */
class RoundedCornerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var paint: Paint? = null
    private var cornerRadius = 0f
    private var maskBitmap: Bitmap? = null
    private var maskPaint: Paint? = null

    companion object {
        private var CORNER_RADIUS = 15f
    }

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerLayout, defStyleAttr, 0)
        try {
            cornerRadius = array.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.resources.displayMetrics))
            Log.d("RoundedCornerLayout", cornerRadius.toString())
        } finally {
            // Recycling in finally returns the TypedArray even when reading throws.
            array.recycle()
        }

        // The default is taken as dp and scaled by density, e.g. 15 at density 2 gives 30 px;
        // a layout value is already in pixels.
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        maskPaint!!.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        // Without this a FrameLayout with no background skips its own draw pass, so the overridden
        // draw() would be bypassed and no corners cut.
        setWillNotDraw(false)
    }

    /**
     * Called when the view should render its content.
     *
     * @param canvas the canvas on which the view is drawn
     */
    override fun draw(canvas: Canvas) {

        val offscreenBitmap = Bitmap.createBitmap(
            canvas.getWidth(),
            canvas.getHeight(),
            Bitmap.Config.ARGB_8888
        )
        val offscreenCanvas = Canvas(offscreenBitmap)
        // Children render offscreen first so the mask can clear the corners before anything
        // reaches the real canvas.
        super.draw(offscreenCanvas)

        // Built lazily on first draw, sized from the canvas, and rebuilt when that size changes.
        if (maskBitmap == null || maskBitmap!!.width != canvas.getWidth() || maskBitmap!!.height != canvas.getHeight()) maskBitmap = createMask(canvas.getWidth(), canvas.getHeight())
        // The mask covers only the corners, so CLEAR empties just those pixels in the offscreen
        // copy.
        offscreenCanvas.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint)
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint)
    }

    /**
     * Creates a mask bitmap for the `RoundedCornerLayout` view with rounded corners.
     *
     * @param width the width of the view
     * @param height the height of the view
     * @return the mask bitmap
     */
    private fun createMask(width: Int, height: Int): Bitmap {
        // Only coverage matters for CLEAR, so an alpha-only bitmap is enough.
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(mask)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.setColor(Color.WHITE)

        // Get the dimensions of the view
        val x1 = 0f
        val y1 = 0f
        val x2 = width.toFloat()
        val y2 = height.toFloat()

        // Fill the whole mask, then clear a rounded rectangle so only the corners remain
        canvas.drawRect(x1, y1, x2, y2, paint)
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        // CLEAR erases the rounded rectangle from the filled mask, leaving opaque only the four
        // regions outside the arcs.
        canvas.drawRoundRect(RectF(x1, y1, x2, y2), cornerRadius, cornerRadius, paint)

        return mask
    }
}
