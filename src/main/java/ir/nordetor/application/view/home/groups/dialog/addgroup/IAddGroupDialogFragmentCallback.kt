/*
 * Declares one hook, with no arguments, that is called once a group has been added.
 */
package ir.nordetor.application.view.home.groups.dialog.addgroup

interface IAddGroupDialogFragmentCallback {
    fun onGroupAdded()
}
