/*
 * Inflates list_item_medal_progress as the cell for MedalProgressDataHolder items in a
 * PrimeAdapter list, with each holder bound through bindDataToView.
 */
package ir.nordetor.application.view.club.viewholder

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.db.club.dataholder.MedalProgressDataHolder

class MedalProgressViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<MedalProgressDataHolder>(delegate, R.layout.list_item_medal_progress) {

    override fun bindDataToView(dataHolder: MedalProgressDataHolder) {
        itemView.apply {

        }
    }
}
