/*
 * Maps MedalProgressDataHolder items to MedalProgressViewHolder inside a PrimeAdapter list.
 * makeViewHolder returns null for any other data holder class, so this adapter renders only medal
 * progress items.
 */
package ir.nordetor.application.view.club.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.db.club.dataholder.MedalProgressDataHolder
import ir.nordetor.application.view.club.viewholder.MedalProgressViewHolder

class MedalProgressAdapter : PrimeAdapter() {

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            MedalProgressDataHolder::class.java -> {
                MedalProgressViewHolder(this)
            }

            else -> null
        }
    }
}
