// A small replacement of the PrimeAdapter library for this project: PrimeAdapter, a RecyclerView
// adapter over data holders. A subclass makes the view holder of each data holder class;
// PrimeAdapter.with(recyclerView)...set().build(MyAdapter::class.java) sets it up.
package com.aminography.primeadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.aminography.primeadapter.callback.PrimeDelegate

abstract class PrimeAdapter : RecyclerView.Adapter<PrimeViewHolder<*>>(), PrimeDelegate {

    internal var itemClickListener: OnRecyclerViewItemClickListener? = null

    private var parentView: ViewGroup? = null

    private val viewTypes = mutableListOf<Class<*>>()

    private var items: MutableList<PrimeDataHolder> = mutableListOf()

    /** The rows shown now. */
    internal open val dataList: List<PrimeDataHolder>
        get() = items

    /** Returns the view holder that shows data holders of this class, or null for none. */
    abstract fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>?

    open fun replaceDataList(dataList: List<PrimeDataHolder>) {
        items = dataList.toMutableList()
        renumber(items)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): PrimeDataHolder = dataList[position]

    /** Removes the row of this data holder; [notify] tells the RecyclerView at once. */
    fun removeItem(dataHolder: PrimeDataHolder, notify: Boolean) {
        val position = items.indexOf(dataHolder)
        if (position < 0) return
        items.removeAt(position)
        renumber(items)
        if (notify) {
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, items.size - position)
        }
    }

    internal fun renumber(list: List<PrimeDataHolder>) =
        list.forEachIndexed { index, dataHolder -> dataHolder.listPosition = index }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        val type = getItem(position).javaClass
        if (type !in viewTypes) viewTypes.add(type)
        return viewTypes.indexOf(type)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        parentView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrimeViewHolder<*> {
        parentView = parent
        val type = viewTypes[viewType]
        return makeViewHolder(type) ?: throw IllegalStateException("No view holder for ${type.name}")
    }

    override fun onBindViewHolder(holder: PrimeViewHolder<*>, position: Int) =
        holder.bind(getItem(position))

    override fun getParentView(): ViewGroup =
        parentView ?: throw IllegalStateException("The adapter is not attached to a RecyclerView")

    override fun onItemClick(dataHolder: PrimeDataHolder) {
        itemClickListener?.onItemClick(dataHolder)
    }

    override fun onItemLongClick(dataHolder: PrimeDataHolder): Boolean =
        itemClickListener?.onItemLongClick(dataHolder) != null

    companion object {
        fun with(recyclerView: RecyclerView) = PrimeAdapterBuilder(recyclerView)
    }
}
