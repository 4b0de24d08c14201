/*
 * Maps IntroducedPersonDataHolder items to IntroducedPersonViewHolder rows and passes the adapter
 * itself as their PrimeDelegate; any other data holder class gets null. The callback is read when
 * each view holder is created, so it must be set before rows are made, and later changes do not
 * reach existing rows.
 */
package ir.nordetor.application.view.profile.introdcedpeople.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.profile.introdcedpeople.dataholder.IntroducedPersonDataHolder
import ir.nordetor.application.view.profile.introdcedpeople.callback.IIntroducedPersonViewHolderCallback
import ir.nordetor.application.view.profile.introdcedpeople.viewholder.IntroducedPersonViewHolder

class IntroducedPeopleAdapter : PrimeAdapter() {

    var iIntroducedPersonViewHolderCallback: IIntroducedPersonViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            IntroducedPersonDataHolder::class.java -> IntroducedPersonViewHolder(this, iIntroducedPersonViewHolderCallback)
            else -> null
        }
    }
}
