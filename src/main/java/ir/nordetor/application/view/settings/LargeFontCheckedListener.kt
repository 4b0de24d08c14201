/*
 * Keeps the large font radio button exclusive with the medium and small buttons. When the user
 * presses it, it saves the large font size and shows a hint toast about the change.
 */
package ir.nordetor.application.view.settings

import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.FontSizeEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.extension.showToast

/**
 * Unlike the other font listener, this one also receives the radio button whose resources and
 * child views it works with.
 */
class LargeFontCheckedListener(private val radioButton: AppCompatRadioButton, private val manager: PreferenceManager, private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Both lookups need the fragment's view to exist, because the non-null assertion
            // throws otherwise.
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.mediumFontRadioButton).isChecked = false
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.smallRadioButton).isChecked = false
            // Only a touch saves the choice, so a check made from code just unchecks the other
            // buttons.
            if (buttonView.isPressed) {
                manager.fontSize = FontSizeEnum.LARGE
                fragment.showToast(R.string.font_size_change_hint)
                for (i in 1..21) {
                    // The id name looked up is the string form of the text view found on the radio button
                    val textView = radioButton.findViewById<AppCompatTextView>(R.id.textView)
                    val viewId = radioButton.resources.getIdentifier("$textView", "id", fragment.activity?.packageName)
                    if (viewId != 0) radioButton.findViewById<TextView>(viewId).textSize = radioButton.resources.getDimension(R.dimen.text_size_large)
                }
            }
        }
    }
}
