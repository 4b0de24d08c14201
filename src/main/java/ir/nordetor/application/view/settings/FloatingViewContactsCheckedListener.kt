/*
 * Keeps the floating-window-for-non-contacts preference in step with its checkbox and, whenever
 * the box ends up checked, makes sure contacts can be read. If READ_CONTACTS_PERMISSIONS are
 * missing, it first explains why. It then requests them through EasyPermissions, or on refusal
 * clears the preference and unchecks the box.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.component.showSettingsFragmentPermissionDescriptionDialog
import ir.nordetor.application.view.component.choosephotohelper.utils.hasPermissions

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class FloatingViewContactsCheckedListener(private val manager : PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.isPressed){
            manager.isFloatingViewNotForOnPhoneContacts = isChecked
        }
        // This check also runs for programmatic changes, since only the preference write above
        // depends on isPressed.
        if (isChecked){
            // Getting Permission to read from contacts
            if (!hasPermissions(fragment.requireContext(), *SettingsFragment.READ_CONTACTS_PERMISSIONS)) {
                fragment.requireActivity().showSettingsFragmentPermissionDescriptionDialog(fragment.getString(R.string.permission_description_read_contacts)) {
                    if (it) {
                        // Request code 9 identifies this request when its result reaches the
                        // fragment.
                        EasyPermissions.requestPermissions(
                            PermissionRequest.Builder(fragment, 9, *SettingsFragment.READ_CONTACTS_PERMISSIONS)
                                .build()
                        )
                    }else{
                        manager.isFloatingViewNotForOnPhoneContacts = false
                        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.callInfoOnPhoneFloatingWindowCheckbox).isChecked = false
                    }
                }
            }
        }else{
            // Unchecking clears the preference even when the box was not pressed.
            manager.isFloatingViewNotForOnPhoneContacts = false
        }
    }

}
