/*
 * Builds bottom-sheet list rows, giving each ItemListDataHolder an ItemListViewHolder.
 */
package ir.nordetor.application.view.filter.bottomsheet.base.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.bottomsheet.base.viewholder.ItemListViewHolder

class ItemListAdapter : PrimeAdapter() {

    /**
     * Any other data holder class yields null instead of a view holder.
     */
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            ItemListDataHolder::class.java -> ItemListViewHolder(this)
            else -> null
        }
    }

}
