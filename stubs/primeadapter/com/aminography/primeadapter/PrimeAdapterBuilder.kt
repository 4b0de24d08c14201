// A small replacement of the PrimeAdapter library for this project: the builder behind
// PrimeAdapter.with(recyclerView): it sets up the RecyclerView (set()) and makes and attaches the
// adapter (build()).
package com.aminography.primeadapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

/**
 * Gathers RecyclerView settings through chained setters. set() applies them, falling back to a
 * vertical LinearLayoutManager. build() makes the adapter class by reflection, hands it the click
 * listener and, for a PrimeAdapterAsyncDiffer, the diff callback, then attaches it. The divider
 * decoration leaves a 1 px gap below each row whose data holder has hasDivider and paints it
 * across the padded, inset width.
 */
class PrimeAdapterBuilder(private val recyclerView: RecyclerView) {

    private var layoutManager: RecyclerView.LayoutManager? = null
    private var itemClickListener: OnRecyclerViewItemClickListener? = null
    private var hasFixedSize = false
    private var nestedScrollingEnabled = true
    private var snapHelper: SnapHelper? = null
    private var divider: RecyclerView.ItemDecoration? = null
    private var diffUtilCallback: PrimeDiffUtilCallback? = null

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) = apply { this.layoutManager = layoutManager }

    fun setItemClickListener(listener: OnRecyclerViewItemClickListener) = apply { itemClickListener = listener }

    fun setHasFixedSize(hasFixedSize: Boolean) = apply { this.hasFixedSize = hasFixedSize }

    fun setNestedScrollingEnabled(enabled: Boolean) = apply { nestedScrollingEnabled = enabled }

    fun setSnapHelper(snapHelper: SnapHelper) = apply { this.snapHelper = snapHelper }

    /** A 1 px line of [color] under each row whose data holder has hasDivider, inset from both sides. */
    fun setDivider(@ColorInt color: Int, insetLeft: Int, insetRight: Int) =
        apply { divider = Divider(color, insetLeft, insetRight) }

    fun setDiffUtilCallback(callback: PrimeDiffUtilCallback) = apply { diffUtilCallback = callback }

    /** Applies the settings to the RecyclerView. */
    fun set() = apply {
        recyclerView.layoutManager = layoutManager ?: LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(hasFixedSize)
        recyclerView.isNestedScrollingEnabled = nestedScrollingEnabled
        snapHelper?.attachToRecyclerView(recyclerView)
        divider?.let { recyclerView.addItemDecoration(it) }
    }

    /** Makes an adapter of this class (it needs a no-argument constructor) and attaches it. */
    fun <T : PrimeAdapter> build(type: Class<T>): T {
        val adapter = type.newInstance()
        adapter.itemClickListener = itemClickListener
        if (adapter is PrimeAdapterAsyncDiffer) adapter.diffUtilCallback = diffUtilCallback
        recyclerView.adapter = adapter
        return adapter
    }

    inline fun <reified T : PrimeAdapter> build(): T = build(T::class.java)

    private class Divider(color: Int, private val insetLeft: Int, private val insetRight: Int) :
        RecyclerView.ItemDecoration() {

        private val paint = Paint().apply { this.color = color }

        private fun hasDivider(view: View, parent: RecyclerView): Boolean {
            val position = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter as? PrimeAdapter ?: return false
            return position in 0 until adapter.itemCount && adapter.getItem(position).hasDivider
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
            outRect.set(0, 0, 0, if (hasDivider(view, parent)) 1 else 0)

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (!hasDivider(child, parent)) continue
                val top = child.bottom.toFloat()
                canvas.drawRect(
                    (parent.paddingLeft + insetLeft).toFloat(), top,
                    (parent.width - parent.paddingRight - insetRight).toFloat(), top + 1, paint
                )
            }
        }
    }
}
