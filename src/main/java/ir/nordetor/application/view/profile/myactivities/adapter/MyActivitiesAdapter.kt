/*
 * Tells PrimeAdapter which view holder renders each data holder type, so the view model's header
 * and activity rows can be shown directly. The match is on the exact class, and any other class
 * yields null.
 */
package ir.nordetor.application.view.profile.myactivities.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.HeaderMyActivityDataHolder
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.MyActivityDataHolder
import ir.nordetor.application.view.profile.myactivities.viewholder.HeaderMyActivityViewHolder
import ir.nordetor.application.view.profile.myactivities.viewholder.MyActivityViewHolder

class MyActivitiesAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            MyActivityDataHolder::class.java -> MyActivityViewHolder(this)
            HeaderMyActivityDataHolder::class.java -> HeaderMyActivityViewHolder(this)
            else -> null
        }
    }
}
