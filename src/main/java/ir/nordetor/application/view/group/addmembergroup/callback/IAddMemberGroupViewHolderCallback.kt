/*
 * Declares the callback a row uses to report a user's check change on one data holder.
 */
package ir.nordetor.application.view.group.addmembergroup.callback

import ir.nordetor.application.model.remote.group.dataholder.AddMemberGroupDataHolder

interface IAddMemberGroupViewHolderCallback {
    fun onCheckChanged(
        dataHolder: AddMemberGroupDataHolder,
        isChecked: Boolean
    )
}
