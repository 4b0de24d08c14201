/*
 * Keeps the normal font radio button exclusive with the large and small buttons. When the user
 * presses it, it saves the normal font size and shows a hint toast.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatRadioButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.FontSizeEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.extension.showToast

class NormalFontCheckedListener(private val manager: PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.largeFontRadioButton).isChecked = false
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.smallRadioButton).isChecked = false
            // A check set from code skips both the save and the toast, so only a user choice
            // writes the preference.
            if (buttonView.isPressed) {
                manager.fontSize = FontSizeEnum.NORMAL
                fragment.showToast(R.string.font_size_change_hint)
            }
        }
    }
}
