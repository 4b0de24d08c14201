/*
 * Opens the city picker bottom sheet when clicked, filtered by the province already chosen in the
 * registration form and by the habitat switch state. The registration dialog is registered as the
 * sheet's callback.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import ir.nordetor.application.R
import ir.nordetor.application.view.filter.bottomsheet.city.CityListBottomSheetDialogFragment

internal class RegisterFragmentDialogCityClickListener(
    private val thisWith: View,
    private val dialog: RegisterFragmentDialog,
    private val rootView: View,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The province code comes from the view's tag, not its text; with no tag set, null is
        // passed on to the picker as-is.
        val provinceCode = thisWith.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).tag as String?
        val isHabitat = thisWith.findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked

        CityListBottomSheetDialogFragment.newInstance(provinceCode , isHabitat )
            .registerCallback(dialog)
            .show(dialog.fragmentManager)
    }
}
