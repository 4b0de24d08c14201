/*
 * Builds a differ-backed adapter whose only view holder is CategoryViewHolder, created for
 * CategoryDataHolder items, while diffUtilCallback tells the differ how to match old and new
 * items.
 */
package ir.nordetor.application.view.home.categories.adapter

import com.aminography.primeadapter.PrimeAdapterAsyncDiffer
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.PrimeDiffUtilCallback
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.home.dataholder.CategoryDataHolder
import ir.nordetor.application.view.home.categories.viewholder.CategoryViewHolder

class CategoriesAdapter : PrimeAdapterAsyncDiffer() {

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            // Any other holder class gets null, so only CategoryDataHolder rows are supported.
            CategoryDataHolder::class.java -> CategoryViewHolder(this)
            else -> null
        }
    }

    companion object {
        /**
         * Both checks cast to CategoryDataHolder, so any other holder type throws
         * ClassCastException. Contents match when skill ids match, and items match when the
         * holders are equal.
         */
        val diffUtilCallback: PrimeDiffUtilCallback = object : PrimeDiffUtilCallback() {
            override fun areContentsTheSame(new: PrimeDataHolder, old: PrimeDataHolder): Boolean =
                (new as CategoryDataHolder).data.skillId == (old as CategoryDataHolder).data.skillId

            override fun areItemsTheSame(new: PrimeDataHolder, old: PrimeDataHolder): Boolean =
                new as CategoryDataHolder == old as CategoryDataHolder
        }
    }

}
