// A small replacement of the PrimeAdapter library for this project: PrimeAdapterAsyncDiffer, a
// PrimeAdapter whose replaceDataList works out the changes off the main thread (AsyncListDiffer)
// with the builder's PrimeDiffUtilCallback, or equals when none is given.
package com.aminography.primeadapter

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class PrimeAdapterAsyncDiffer : PrimeAdapter() {

    internal var diffUtilCallback: PrimeDiffUtilCallback? = null

    private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<PrimeDataHolder>() {
        override fun areItemsTheSame(oldItem: PrimeDataHolder, newItem: PrimeDataHolder) =
            diffUtilCallback?.areItemsTheSame(newItem, oldItem) ?: (oldItem == newItem)

        override fun areContentsTheSame(oldItem: PrimeDataHolder, newItem: PrimeDataHolder) =
            diffUtilCallback?.areContentsTheSame(newItem, oldItem) ?: (oldItem == newItem)
    })

    override val dataList: List<PrimeDataHolder>
        get() = differ.currentList

    override fun replaceDataList(dataList: List<PrimeDataHolder>) {
        renumber(dataList)
        differ.submitList(dataList.toList())
    }

    companion object {
        fun with(recyclerView: RecyclerView) = PrimeAdapterBuilder(recyclerView)
    }
}
