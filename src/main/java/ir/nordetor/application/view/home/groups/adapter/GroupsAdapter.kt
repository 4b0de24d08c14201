/*
 * Recycler adapter on PrimeAdapterAsyncDiffer that builds a GroupViewHolder only for
 * GroupDataHolder items, giving each holder the adapter as its delegate plus the current
 * iGroupViewHolderCallback.
 */
package ir.nordetor.application.view.home.groups.adapter

import com.aminography.primeadapter.PrimeAdapterAsyncDiffer
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.model.remote.home.dataholder.GroupDataHolder
import ir.nordetor.application.view.home.groups.callback.IGroupViewHolderCallback
import ir.nordetor.application.view.home.groups.viewholder.GroupViewHolder

class GroupsAdapter : PrimeAdapterAsyncDiffer() {
    /**
     * Read when each holder is created, so holders made before a change keep the earlier callback.
     */
    var iGroupViewHolderCallback: IGroupViewHolderCallback? = null
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? =
        if (dataHolderClass == GroupDataHolder::class.java) GroupViewHolder(
            this as PrimeDelegate,
            iGroupViewHolderCallback
        ) else null
}
