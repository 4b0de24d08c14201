/*
 * Declares the events a fragment reports: selection cancelled and a new check count.
 */
package ir.nordetor.application.view.group.selectgroupmembers.callback

interface ISelectGroupMembersFragmentCallback {
    fun onSelectionCancelled()
    fun onCheckCountChanged(count: Int)
}
