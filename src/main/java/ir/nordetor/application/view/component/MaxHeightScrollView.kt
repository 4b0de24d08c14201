/*
 * ScrollView with an optional height cap, taken from XML or set in code, that is enforced only
 * during measurement.
 */
package ir.nordetor.application.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import ir.nordetor.application.R

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    var maxHeight: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    init {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, defStyleAttr, 0)
        // match_parent and wrap_content resolve to negative values and, like 0, switch the cap
        // off.
        maxHeight = styledAttributes.getLayoutDimension(R.styleable.MaxHeightScrollView_maxHeight, maxHeight)
        styledAttributes.recycle()
    }

    /**
     * The cap replaces the parent's height spec only where the parent allows more than the cap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED height, as inside another scrolling parent, becomes AT_MOST maxHeight, so
        // the content never makes the view taller than the cap.
        super.onMeasure(
            widthMeasureSpec,
            if (maxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > maxHeight))
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            else heightMeasureSpec
        )
    }
}
