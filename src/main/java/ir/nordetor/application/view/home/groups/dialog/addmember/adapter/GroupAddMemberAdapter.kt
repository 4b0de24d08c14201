/*
 * Maps each data holder class to a row view holder: only GroupAddMemberDataHolder gets a
 * GroupAddMemberViewHolder, which receives this adapter as its delegate.
 */
package ir.nordetor.application.view.home.groups.dialog.addmember.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.home.dataholder.GroupAddMemberDataHolder
import ir.nordetor.application.view.home.groups.dialog.addmember.viewholder.GroupAddMemberViewHolder

class GroupAddMemberAdapter : PrimeAdapter() {

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return if (dataHolderClass == GroupAddMemberDataHolder::class.java) {
            GroupAddMemberViewHolder(this)
        } else {
            // Any other data holder class yields null, so no view holder is made for it.
            null
        }
    }
}
