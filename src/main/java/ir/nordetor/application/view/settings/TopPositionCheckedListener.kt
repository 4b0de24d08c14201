/*
 * Keeps the top position radio button exclusive with the middle and bottom buttons, and saves the
 * top floating view position when the user picks it.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatRadioButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.FloatingViewPositionEnum
import ir.nordetor.application.model.pref.PreferenceManager

class TopPositionCheckedListener(private val manager: PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Both lookups need the fragment's view to exist, because the non-null assertion
            // throws otherwise.
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.middleRadioButton).isChecked = false
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.bottomRadioButton).isChecked = false
            // Checks made from code update the buttons only, and a user press also writes the
            // preference.
            if (buttonView.isPressed) {
                manager.floatingViewPosition = FloatingViewPositionEnum.TOP
            }
        }
    }
}
