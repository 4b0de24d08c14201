/*
 * Creates a PersonOnMapViewHolder for each PersonOnMapDataHolder row, giving it this adapter as
 * delegate and the callback held at that moment. Other data holder classes get null, and setting
 * the callback later leaves existing holders unchanged.
 */
package ir.nordetor.application.view.nearby.persononmap.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.nearby.dataholder.PersonOnMapDataHolder
import ir.nordetor.application.view.nearby.persononmap.IPersonOnMapCallback
import ir.nordetor.application.view.nearby.persononmap.viewholder.PersonOnMapViewHolder

class PeronOnMapListAdapter : PrimeAdapter() {

    var iPersonOnMapCallback: IPersonOnMapCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? =
        when (dataHolderClass) {
            PersonOnMapDataHolder::class.java -> PersonOnMapViewHolder(this, iPersonOnMapCallback)
            else -> null
        }
}
