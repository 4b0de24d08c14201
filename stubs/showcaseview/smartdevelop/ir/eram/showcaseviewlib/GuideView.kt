// A small replacement of the GuideView (showcase view) library for this project: a screen overlay
// that dims everything but a target view and shows a title and a text beside it until dismissed.
package smartdevelop.ir.eram.showcaseviewlib

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

@SuppressLint("ViewConstructor")
class GuideView private constructor(context: Context, private val builder: Builder) : FrameLayout(context) {

    private val target: View = builder.targetView ?: throw IllegalStateException("GuideView needs a target view")
    private val targetRect = RectF()
    private val location = IntArray(2)
    private val messageView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        val padding = dp(12f)
        setPadding(padding, padding, padding, padding)
        addView(textView(builder.title, builder.titleTypeFace, builder.titleTextSize))
        addView(textView(builder.contentText, builder.contentTypeFace, builder.contentTextSize))
    }

    init {
        setWillNotDraw(false)
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private fun textView(text: String?, typeface: Typeface?, sizeSp: Int) = TextView(context).apply {
        this.text = text
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
        typeface?.let { this.typeface = it }
    }

    fun show() {
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().first()
        (activity.window.decorView as ViewGroup).addView(
            this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        builder.guideListener?.onDismiss(target)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        target.getLocationInWindow(location)
        val own = IntArray(2).also { getLocationInWindow(it) }
        val x = (location[0] - own[0]).toFloat()
        val y = (location[1] - own[1]).toFloat()
        targetRect.set(x, y, x + target.width, y + target.height)
        // Gravity.center: centred across the screen, on the side of the target with more room.
        val messageLeft = (width - messageView.measuredWidth) / 2
        val messageTop = if (targetRect.centerY() < height / 2) targetRect.bottom.toInt() + dp(8f)
        else targetRect.top.toInt() - dp(8f) - messageView.measuredHeight
        messageView.layout(
            messageLeft, messageTop, messageLeft + messageView.measuredWidth, messageTop + messageView.measuredHeight
        )
    }

    /**
     * Only the dimmed backdrop with the target cut out is drawn in this stub, while the library
     * also draws an indicator line with a circle joining the message box to the target.
     */
    override fun onDraw(canvas: Canvas) {
        val dim = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(targetRect, Path.Direction.CW)
        }
        canvas.drawPath(dim, android.graphics.Paint().apply { color = Color.argb(170, 0, 0, 0) })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DismissType.anywhere: any tap closes the guide.
        if (event.action == MotionEvent.ACTION_UP && builder.dismissType == DismissType.anywhere) dismiss()
        return true
    }

    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var contentText: String? = null
        internal var targetView: View? = null
        internal var gravity: Gravity = Gravity.center
        internal var dismissType: DismissType = DismissType.anywhere
        internal var titleTypeFace: Typeface? = null
        internal var contentTypeFace: Typeface? = null
        internal var titleTextSize = 18
        internal var contentTextSize = 14
        internal var guideListener: GuideListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setContentText(contentText: String) = apply { this.contentText = contentText }
        fun setTargetView(view: View) = apply { targetView = view }
        /**
         * The gravity is only stored in this stub; onLayout never reads it and always places the
         * box as for center, while the library places the message by this setting.
         */
        fun setGravity(gravity: Gravity) = apply { this.gravity = gravity }
        fun setDismissType(dismissType: DismissType) = apply { this.dismissType = dismissType }
        fun setTitleTypeFace(typeface: Typeface?) = apply { titleTypeFace = typeface }
        fun setContentTypeFace(typeface: Typeface?) = apply { contentTypeFace = typeface }
        fun setTitleTextSize(sizeSp: Int) = apply { titleTextSize = sizeSp }
        fun setContentTextSize(sizeSp: Int) = apply { contentTextSize = sizeSp }
        fun setGuideListener(listener: GuideListener) = apply { guideListener = listener }
        fun build() = GuideView(context, this)
    }
}
