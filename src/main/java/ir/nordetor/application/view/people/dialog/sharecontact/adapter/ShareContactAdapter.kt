/*
 * Picks the row view holder for the share-contact list by data holder class:
 * ShareContactDataHolder items get a ShareContactViewHolder, and any other class gets null.
 */
package ir.nordetor.application.view.people.dialog.sharecontact.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.people.sharecontact.dataholder.ShareContactDataHolder
import ir.nordetor.application.view.people.dialog.sharecontact.viewholder.ShareContactViewHolder

class ShareContactAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            // The adapter passes itself as the PrimeDelegate that the view holder needs.
            ShareContactDataHolder::class.java ->
                ShareContactViewHolder(this)

            else -> null
        }
    }
}
