/*
 * Shows the dialogs that explain why a permission is asked. Each function builds the dialog with
 * the description, registers a callback that passes the user's answer to block, and shows it on
 * the activity's fragment manager. The extension forms just forward, so callers can use either
 * style.
 */
package ir.nordetor.application.view.component

import androidx.fragment.app.FragmentActivity
import ir.nordetor.application.view.permission.IPermissionDescriptionDialogFragmentCallback
import ir.nordetor.application.view.permission.PermissionDescriptionDialogFragment
import ir.nordetor.application.view.permission.SettingsFragmentPermissionDescriptionDialogFragment

/**
 * Explains why a permission is asked; block gets true when the user agrees.
 */
fun showPermissionDescriptionDialog(activity: FragmentActivity, description: String, block: (Boolean) -> Unit) {
    // The second argument is passed as false in both dialog builders here.
    PermissionDescriptionDialogFragment.newInstance(description, false)
        .registerCallback(object : IPermissionDescriptionDialogFragmentCallback {
            // The dialog's positive or negative answer is handed to block unchanged.
            override fun onAction(isPositive: Boolean) = block(isPositive)
        })
        .show(activity.supportFragmentManager)
}

/**
 * Both top-level functions would compile to static methods with the same JVM parameters (activity,
 * string, function), so this one needs its own JVM name.
 */
@JvmName("showPermissionDescriptionDialogOn")
fun FragmentActivity.showPermissionDescriptionDialog(description: String, block: (Boolean) -> Unit) =
    showPermissionDescriptionDialog(this, description, block)

/**
 * The settings screen's variant, whose forced answer reads "no" instead of leaving the app.
 */
fun FragmentActivity.showSettingsFragmentPermissionDescriptionDialog(description: String, block: (Boolean) -> Unit) {
    // Same wiring as above, using the settings screen's dialog class.
    SettingsFragmentPermissionDescriptionDialogFragment.newInstance(description, false)
        .registerCallback(object : IPermissionDescriptionDialogFragmentCallback {
            override fun onAction(isPositive: Boolean) = block(isPositive)
        })
        .show(supportFragmentManager)
}
