/*
 * Writes this checkbox's state to the add-country-code-in-call preference.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton

import ir.nordetor.application.model.pref.PreferenceManager

class AddCountryCodeChangeListener(private val manager: PreferenceManager) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only user presses are saved, so programmatic isChecked updates never change the
        // preference.
        if (buttonView.isPressed){
            manager.isAddCountryCodeInCall = isChecked
        }
    }

}
