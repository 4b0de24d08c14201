/*
 * Tells the adapter which view holder to build for each data holder class. An
 * AddMemberGroupDataHolder gets an AddMemberGroupViewHolder bound to this adapter and its
 * callback, and any other class gets null.
 */
package ir.nordetor.application.view.group.addmembergroup.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.group.dataholder.AddMemberGroupDataHolder
import ir.nordetor.application.view.group.addmembergroup.callback.IAddMemberGroupViewHolderCallback
import ir.nordetor.application.view.group.addmembergroup.viewholder.AddMemberGroupViewHolder

class AddMemberGroupAdapter : PrimeAdapter() {
    var iAddMemberGroupViewHolderCallback: IAddMemberGroupViewHolderCallback? = null
    override fun makeViewHolder(dataHolderClass: Class<out Any>): PrimeViewHolder<*>? =
        when (dataHolderClass) {
            // The callback is read when the view holder is created, so it must be set before rows
            // are built.
            AddMemberGroupDataHolder::class.java -> AddMemberGroupViewHolder(this, iAddMemberGroupViewHolderCallback)
            else -> null
        }
}
