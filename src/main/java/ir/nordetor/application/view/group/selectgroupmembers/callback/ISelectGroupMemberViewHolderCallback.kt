/*
 * Declares how a row reports a checkbox change by the user, passing the row's data holder and the
 * new state.
 */
package ir.nordetor.application.view.group.selectgroupmembers.callback

import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder

interface ISelectGroupMemberViewHolderCallback {
    fun onCheckChanged(dataHolder: SelectGroupMemberDataHolder, isChecked: Boolean)
}
