/*
 * Maps each filter data holder type to the view holder that draws it, so one list can mix plain
 * filter rows and distance rows.
 */
package ir.nordetor.application.view.filter.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDataHolder
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDistanceDataHolder
import ir.nordetor.application.view.filter.viewholder.FilterDistanceViewHolder
import ir.nordetor.application.view.filter.viewholder.FilterViewHolder

class FilterAdapter : PrimeAdapter() {

    /**
     * The match is on the exact class, so a subclass of either data holder reaches the else branch
     * and gets null.
     */
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            FilterDataHolder::class.java -> FilterViewHolder(this)
            FilterDistanceDataHolder::class.java -> FilterDistanceViewHolder(this)
            else -> null
        }
    }

}
