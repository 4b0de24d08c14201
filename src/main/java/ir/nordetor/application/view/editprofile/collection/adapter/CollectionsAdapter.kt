/*
 * Builds row view holders for a PrimeAdapter list. Only CollectionDataHolder items get a
 * CollectionViewHolder, and any other holder class yields null.
 */
package ir.nordetor.application.view.editprofile.collection.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.editprofile_collection.CollectionDataHolder
import ir.nordetor.application.view.editprofile.collection.callback.ICollectionViewHolderCallback
import ir.nordetor.application.view.editprofile.collection.viewholder.CollectionViewHolder

class CollectionsAdapter : PrimeAdapter() {

    /**
     * This is read each time a holder is made, so it must be set before rows are created.
     */
    var iCollectionViewHolderCallback: ICollectionViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? =
        when (dataHolderClass) {
            CollectionDataHolder::class.java -> CollectionViewHolder(this, iCollectionViewHolderCallback)
            else -> null
        }
}
