/*
 * Tells PrimeAdapter which view holder to build for each data holder class.
 * ContactChooseNumberDataHolder rows get a ContactChooseNumberViewHolder, with this adapter as its
 * delegate, and any other class yields null.
 */
package ir.nordetor.application.view.people.dialog.choosenumber.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.people.choosenumber.dataholder.ContactChooseNumberDataHolder
import ir.nordetor.application.view.people.dialog.choosenumber.viewholder.ContactChooseNumberViewHolder

class ContactChooseNumberAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            ContactChooseNumberDataHolder::class.java -> ContactChooseNumberViewHolder(this)
            else -> null
        }
    }
}
