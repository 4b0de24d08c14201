/*
 * Supplies view holders for the profile collections list. Only CollectionDataHolder items get a
 * CollectionViewHolder, which is given this adapter as its delegate and the callback as it is at
 * that moment. Any other data holder class yields null.
 */
package ir.nordetor.application.view.profile.collections.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.profile.collections.dataholder.CollectionDataHolder
import ir.nordetor.application.view.profile.collections.callback.ICollectionViewHolderCallback
import ir.nordetor.application.view.profile.collections.viewholder.CollectionViewHolder

class CollectionsAdapter : PrimeAdapter() {
    /**
     * This is read only when a holder is created, so it must be set before the list builds its
     * rows. Rows already built keep the callback they were given.
     */
    var iCollectionViewHolderCallback: ICollectionViewHolderCallback? =
        null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return if (dataHolderClass == CollectionDataHolder::class.java) CollectionViewHolder(this, iCollectionViewHolderCallback) else null
    }
}
