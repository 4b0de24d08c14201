/*
 * Lets a group member row report call, message and finished-delete events for the member it shows.
 */
package ir.nordetor.application.view.group.groupmembers.callback

import ir.nordetor.application.model.db.group.dataholder.GroupMemberDataHolder

interface IGroupMemberViewHolderCallback {
    fun onCallClicked(dataHolder: GroupMemberDataHolder)
    fun onMessageClicked(dataHolder: GroupMemberDataHolder)
    fun onDeleteFinished(dataHolder: GroupMemberDataHolder)
}
