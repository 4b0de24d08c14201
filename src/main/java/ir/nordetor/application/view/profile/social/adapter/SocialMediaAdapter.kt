/*
 * Builds social media rows for a PrimeAdapter: only SocialMediaDataHolder items get a
 * SocialMediaViewHolder that delegates back to this adapter, and any other holder class yields
 * null.
 */
package ir.nordetor.application.view.profile.social.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.profile.social.dataholder.SocialMediaDataHolder
import ir.nordetor.application.view.profile.social.viewholder.SocialMediaViewHolder

class SocialMediaAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            SocialMediaDataHolder::class.java -> {
                SocialMediaViewHolder(this)
            }
            else -> null
        }
    }
}
