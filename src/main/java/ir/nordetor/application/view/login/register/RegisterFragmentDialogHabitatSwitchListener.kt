/*
 * Resets the city choice back to the select prompt whenever the habitat switch is toggled either
 * way.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R

internal class RegisterFragmentDialogHabitatSwitchListener(
    private val thisWith: View,
    private val dialog: RegisterFragmentDialog,
    private val rootView: View,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // The label and the tag are both cleared, so no city picked before the toggle stays stored
        // on the view.
        thisWith.findViewById<AppCompatTextView>(R.id.cityTextView).text = dialog.getString(R.string.select)
        thisWith.findViewById<AppCompatTextView>(R.id.cityTextView).tag = null
    }
}
