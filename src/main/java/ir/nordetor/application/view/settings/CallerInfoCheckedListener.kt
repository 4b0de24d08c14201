/*
 * Mirrors the notification caller-info checkbox into PreferenceManager. It can be turned on only
 * while RoleManager reports the SHOW_CALLER_INFO role, and unchecking always clears it.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.extension.showLongToast

class CallerInfoCheckedListener(private val manager : PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes not caused by a press are ignored, so programmatic isChecked updates never write
        // the preference.
        if (buttonView.isPressed){
            if(isChecked){
                if(RoleManager.hasRole(Role.SHOW_CALLER_INFO)){
                    manager.isShowingNotificationCallInfo = true
                }else{
                    manager.isShowingNotificationCallInfo = false
                    // Reverting the box can call this listener again with isChecked false, and
                    // that call can only write false again.
                    buttonView.isChecked = false
                    fragment.showLongToast(R.string.role_access_denied)
                }
            }else{
                manager.isShowingNotificationCallInfo = false
            }
        }
    }

}
