/*
 * Maps each PersonDataHolder in the people list to a PersonViewHolder that gets this adapter and
 * the shared call and message callback, which may be null. Any other data holder class gets null,
 * so no view holder is made for it.
 */
package ir.nordetor.application.view.people.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.view.people.callback.IPersonViewHolderCallback
import ir.nordetor.application.view.people.viewholder.PersonViewHolder

class PeopleAdapter : PrimeAdapter() {

    var iPersonViewHolderCallback: IPersonViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<out Any>): PrimeViewHolder<*>? {

        return when (dataHolderClass) {

            PersonDataHolder::class.java -> {
                PersonViewHolder(this, iPersonViewHolderCallback)
            }
            else -> null
        }

    }

}
