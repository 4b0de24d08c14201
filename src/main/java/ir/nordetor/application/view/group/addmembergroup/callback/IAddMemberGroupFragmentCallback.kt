/*
 * Declares the callback a host implements to receive the chosen people set.
 */
package ir.nordetor.application.view.group.addmembergroup.callback

interface IAddMemberGroupFragmentCallback {
    fun onAddMembersClicked(selectedPeople: Set<String>)
}
