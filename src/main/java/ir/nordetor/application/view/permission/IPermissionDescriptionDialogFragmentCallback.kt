/*
 * Reports which button the user pressed in a permission description dialog.
 */
package ir.nordetor.application.view.permission

interface IPermissionDescriptionDialogFragmentCallback {
    fun onAction(isPositive: Boolean)
}
