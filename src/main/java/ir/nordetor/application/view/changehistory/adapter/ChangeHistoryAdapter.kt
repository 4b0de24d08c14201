/*
 * Chooses which view holder renders each row type: a ChangeHistoryDataHolder row gets a
 * ChangeHistoryViewHolder tied to this adapter, and any other data holder class yields null.
 */
package ir.nordetor.application.view.changehistory.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.view.changehistory.dataholder.ChangeHistoryDataHolder
import ir.nordetor.application.view.changehistory.viewholder.ChangeHistoryViewHolder

class ChangeHistoryAdapter : PrimeAdapter() {

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? = when (dataHolderClass) {
        ChangeHistoryDataHolder::class.java -> ChangeHistoryViewHolder(this)
        else -> null
    }
}
