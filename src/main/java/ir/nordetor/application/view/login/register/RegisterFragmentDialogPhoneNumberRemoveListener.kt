/*
 * Click listener that undoes one added phone row by decrementing the dialog's phoneCount and
 * removing that row from the extra phone-number container.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import android.widget.LinearLayout

import ir.nordetor.application.R

internal class RegisterFragmentDialogPhoneNumberRemoveListener(
    private val parentView: View,
    private val rowView: View,
    private val registerDialog: RegisterFragmentDialog,
    private val phoneNumber: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The counter drops before the container lookup, so it changes even if that lookup fails.
        registerDialog.phoneCount--
        val linearLayout = parentView.findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout)
        linearLayout.removeView(rowView)
    }
}
