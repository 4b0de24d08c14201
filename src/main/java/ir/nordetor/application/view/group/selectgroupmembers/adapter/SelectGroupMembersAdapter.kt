/*
 * Creates the rows for the member-selection list. makeViewHolder returns a
 * SelectGroupMemberViewHolder for SelectGroupMemberDataHolder items and null for any other data
 * holder class.
 */
package ir.nordetor.application.view.group.selectgroupmembers.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.view.group.selectgroupmembers.callback.ISelectGroupMemberViewHolderCallback
import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder
import ir.nordetor.application.view.group.selectgroupmembers.viewholder.SelectGroupMemberViewHolder

class SelectGroupMembersAdapter : PrimeAdapter() {

    /**
     * Each view holder is given this callback when it is created, so it must be set before rows
     * are made; while it is null, check changes go nowhere.
     */
    var iSelectGroupMemberViewHolderCallback: ISelectGroupMemberViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            SelectGroupMemberDataHolder::class.java -> SelectGroupMemberViewHolder(
                this,
                iSelectGroupMemberViewHolderCallback
            )

            else -> null
        }
    }

}
