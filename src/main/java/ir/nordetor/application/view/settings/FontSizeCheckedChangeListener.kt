/*
 * Handles checks on the small-font radio button in the settings screen. When it becomes checked,
 * it unchecks the large and medium buttons found in the fragment's view. Only if the button is
 * also pressed does it save SMALL as the font size and show the change hint. The fragment's view
 * must exist when a check happens.
 */
package ir.nordetor.application.view.settings

import android.content.res.Resources
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.FontSizeEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.extension.showToast

/**
 * The radioButton property is the button this listener was built for; onCheckedChanged's own
 * radioButton parameter shadows it, so the class refers to the property as this.radioButton.
 */
class FontSizeCheckedChangeListener(
    private val radioButton: AppCompatRadioButton,
    private val preferenceManager: PreferenceManager,
    private val fragment: SettingsFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        radioButton: CompoundButton,
        isChecked: Boolean
    ) {
        // Unchecking is ignored, so the listener reacts only when its button becomes selected.
        if (isChecked) {
            // The other two buttons are cleared by hand to keep a single size selected; view!!
            // throws if the fragment has no view yet.
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.largeFontRadioButton).isChecked =
                false
            fragment.view!!.findViewById<AppCompatRadioButton>(R.id.mediumFontRadioButton).isChecked =
                false
            // isPressed is true only for a user touch, so checks set from code leave the
            // preference and toast alone.
            if (radioButton.isPressed) {
                preferenceManager.fontSize = FontSizeEnum.SMALL
                fragment.showToast(R.string.font_size_change_hint)
                for (items in 1..21) {
                    val view: AppCompatTextView? = this.radioButton.findViewById<AppCompatTextView>(R.id.textView)
                    val res: Resources = this.radioButton.resources
                    val mName = view.toString()
                    val mViewId = res.getIdentifier(mName, "id", fragment.activity?.packageName)
                    if (mViewId != 0) {
                        val textView = this.radioButton.findViewById<TextView>(mViewId)
                        val size = this.radioButton.resources.getDimension(R.dimen.text_size_small)
                        textView.textSize = size
                    }
                }
            }
        }
    }
}
