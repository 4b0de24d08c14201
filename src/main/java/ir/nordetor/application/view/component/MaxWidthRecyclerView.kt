/*
 * RecyclerView with an optional width cap from XML or code, applied by rewriting the width spec in
 * onMeasure while the height spec passes through untouched.
 */
package ir.nordetor.application.view.component

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R

class MaxWidthRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var maxWidth: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    init {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthRecyclerView, defStyleAttr, 0)
        // Negative values from match_parent or wrap_content, and the default 0, leave the width
        // uncapped.
        maxWidth = styledAttributes.getLayoutDimension(R.styleable.MaxWidthRecyclerView_maxWidth, maxWidth)
        styledAttributes.recycle()
    }

    /**
     * The cap replaces the parent's width spec only where the parent allows more than the cap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A cap of 400 under an EXACTLY 1000 parent yields AT_MOST 400, so the list may also
        // measure narrower than 400.
        super.onMeasure(
            if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(widthMeasureSpec) > maxWidth))
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
            else widthMeasureSpec,
            heightMeasureSpec
        )
    }
}
