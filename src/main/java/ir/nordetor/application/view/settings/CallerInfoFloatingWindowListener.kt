/*
 * Handles the floating caller-info window checkbox. It turns the preference on only when the
 * SHOW_CALLER_INFO role is held and, from API 23 on, the app may draw overlays. Without overlay
 * permission it first shows an explanation dialog: agreeing opens the system overlay settings, and
 * declining reverts both the box and the preference. Each path that sets the preference then runs
 * initSection3, initSection4 and initSection5 on the fragment, so those sections follow the new
 * value.
 */
package ir.nordetor.application.view.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox

import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.component.showPermissionDescriptionDialog

class CallerInfoFloatingWindowListener(private val manager : PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Check changes not caused by a press are ignored here.
        if (buttonView.isPressed){
            if(isChecked){
                if(RoleManager.hasRole(Role.SHOW_CALLER_INFO)) {
                    // Before API 23 overlay permission is granted at install, so no runtime check
                    // is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(fragment.activityContext)) {
                            manager.isShowingFloatingViewCallInfo = true
                            fragment.initSection3()
                            fragment.initSection4()
                            fragment.initSection5()
                        }else{
                            fragment.requireActivity().showPermissionDescriptionDialog(fragment.getString(R.string.permission_description_draw_overlay)) {
                                if (it) {
                                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + fragment.activityContext.packageName))
                                    // The result of the overlay settings screen comes back to the
                                    // fragment under request code 4. This branch leaves the
                                    // preference as it was.
                                    fragment.startActivityForResult(intent, 4)
                                }else{
                                    manager.isShowingFloatingViewCallInfo = false
                                    // This runs later, from the dialog callback, so the box is
                                    // looked up again through the fragment's view.
                                    fragment.requireView().findViewById<AppCompatCheckBox>(R.id.callInfoFloatingWindowCheckbox).isChecked = false
                                    fragment.initSection3()
                                    fragment.initSection4()
                                    fragment.initSection5()
                                }
                            }
                        }
                    }else{
                        manager.isShowingFloatingViewCallInfo = true
                        fragment.initSection3()
                        fragment.initSection4()
                        fragment.initSection5()
                    }
                }else{
                    // Without the role, the box is unchecked and the user is told that access was
                    // denied.
                    manager.isShowingFloatingViewCallInfo = false
                    fragment.requireView().findViewById<AppCompatCheckBox>(R.id.callInfoFloatingWindowCheckbox).isChecked = false
                    fragment.initSection3()
                    fragment.initSection4()
                    fragment.initSection5()
                    fragment.showLongToast(R.string.role_access_denied)
                }
            }else{
                manager.isShowingFloatingViewCallInfo = false
                fragment.initSection3()
                fragment.initSection4()
                fragment.initSection5()
            }
        }
    }

}
