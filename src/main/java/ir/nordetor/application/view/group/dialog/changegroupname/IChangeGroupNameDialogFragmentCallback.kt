package ir.nordetor.application.view.group.dialog.changegroupname

interface IChangeGroupNameDialogFragmentCallback {
    fun onGroupNameChangeConfirmed(groupName: String)
}
