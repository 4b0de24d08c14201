/*
 * Supplies the view holders for this PrimeAdapter list, creating a SpendScoreViewHolder for
 * SpendScoreDataHolder items and returning null for any other data holder class.
 */
package ir.nordetor.application.view.club.spendscore.adapter

import com.aminography.primeadapter.PrimeAdapter

import ir.nordetor.application.model.db.club.dataholder.SpendScoreDataHolder
import ir.nordetor.application.view.club.spendscore.viewholder.SpendScoreViewHolder

class SpendScoreAdapter : PrimeAdapter() {

    override fun makeViewHolder(dataHolderClass: Class<*>) = when (dataHolderClass) {
        SpendScoreDataHolder::class.java -> SpendScoreViewHolder(this)
        else -> null
    }
}
