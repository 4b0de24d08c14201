// A small replacement of the PrimeAdapter library for this project: PrimeViewHolder, a row's views
// inflated from a layout, bound to one data holder at a time.
package com.aminography.primeadapter

import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.callback.PrimeDelegate

abstract class PrimeViewHolder<T : PrimeDataHolder>(delegate: PrimeDelegate, @LayoutRes layoutResId: Int) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(delegate.getParentView().context)
            .inflate(layoutResId, delegate.getParentView(), false)
    ) {

    /** The data holder bound last, or null before the first bind. */
    var dataHolder: T? = null

    init {
        itemView.setOnClickListener { dataHolder?.let { delegate.onItemClick(it) } }
        itemView.setOnLongClickListener { dataHolder?.let { delegate.onItemLongClick(it) } ?: false }
    }

    protected abstract fun bindDataToView(dataHolder: T)

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: PrimeDataHolder) {
        val data = holder as T
        dataHolder = data
        bindDataToView(data)
    }
}
