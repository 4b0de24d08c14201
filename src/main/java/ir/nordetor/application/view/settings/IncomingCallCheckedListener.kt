/*
 * Turns the incoming call floating view option on or off from its checkbox, asking for the
 * incoming call permissions first when enabling it. When the user checks the box and the
 * permissions are already held, true is saved at once. Otherwise an explanation dialog is shown:
 * accepting it starts an EasyPermissions request with code 2, and declining it saves false and
 * unchecks the box.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.component.choosephotohelper.utils.hasPermissions
import ir.nordetor.application.view.component.showPermissionDescriptionDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class IncomingCallCheckedListener(private val manager: PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes made from code are ignored because the box is not pressed, including the uncheck
        // in the dialog callback.
        if (buttonView.isPressed)
            if (isChecked) {
                if (!hasPermissions(fragment.activityContext, *SettingsFragment.RECEIVE_INCOMING_CALL_PERMISSIONS)) {
                    showPermissionDescriptionDialog(fragment.activity!!, fragment.getString(R.string.permission_description_receive_incoming_call)) { dialogResult ->
                        if (dialogResult)
                            // The preference is left unchanged while this request is pending.
                            EasyPermissions.requestPermissions(
                                PermissionRequest.Builder(fragment, 2, *SettingsFragment.RECEIVE_INCOMING_CALL_PERMISSIONS).build()
                            )
                        else {
                            // Saving false and unchecking the box keep the stored value and the
                            // checkbox in agreement after a refusal.
                            manager.isFloatingViewForIncomingCall = false
                            fragment.view!!.findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingCallCheckbox).isChecked = false
                        }
                    }
                } else
                    manager.isFloatingViewForIncomingCall = true
            } else manager.isFloatingViewForIncomingCall = false
    }
}
