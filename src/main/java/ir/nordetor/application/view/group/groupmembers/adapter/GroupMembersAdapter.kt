/*
 * Builds list view holders for group members, giving each new holder this adapter as its delegate
 * and the current member callback.
 */
package ir.nordetor.application.view.group.groupmembers.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.db.group.dataholder.GroupMemberDataHolder
import ir.nordetor.application.view.group.groupmembers.callback.IGroupMemberViewHolderCallback
import ir.nordetor.application.view.group.groupmembers.viewholder.GroupMemberViewHolder

class GroupMembersAdapter : PrimeAdapter() {

    /**
     * This is read only when a holder is created, so it must be set before holders are made;
     * holders created earlier keep the value they were given.
     */
    var iGroupMemberViewHolderCallback: IGroupMemberViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            // Any other data holder class yields null.
            GroupMemberDataHolder::class.java -> {
                GroupMemberViewHolder(this, iGroupMemberViewHolderCallback)
            }
            else -> null
        }
    }
}
