/*
 * Chooses which view holder draws each item in the gifts list, pairing gift rows and header rows
 * with their own layouts, so one list can mix both kinds of item.
 */
package ir.nordetor.application.view.profile.mygifts.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.HeaderMyGiftDataHolder
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.MyGiftDataHolder
import ir.nordetor.application.view.profile.mygifts.viewholder.HeaderMyGiftViewHolder
import ir.nordetor.application.view.profile.mygifts.viewholder.MyGiftViewHolder

class MyGiftsAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            MyGiftDataHolder::class.java -> {
                MyGiftViewHolder(this)
            }
            HeaderMyGiftDataHolder::class.java -> {
                HeaderMyGiftViewHolder(this)
            }
            else -> {
                // Any other data holder class gets no view holder, so only these two kinds of item
                // can be shown.
                null
            }
        }
    }
}
