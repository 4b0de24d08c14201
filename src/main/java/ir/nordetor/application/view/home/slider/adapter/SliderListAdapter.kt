/*
 * Picks the view holder for each data holder class, so this adapter draws only SliderDataHolder
 * items as slider rows.
 */
package ir.nordetor.application.view.home.slider.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.home.dataholder.SliderDataHolder
import ir.nordetor.application.view.home.slider.viewholder.SliderViewHolder

class SliderListAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        // Any other holder class gets null and no row is built for it.
        return when(dataHolderClass) {
            SliderDataHolder::class.java -> SliderViewHolder(this)
            else -> null
        }
    }

}
