package ir.nordetor.application.view.group.dialog.deletegroup

interface IDeleteGroupDialogFragmentCallback {
    fun onDeleteGroupConfirmed()
}
