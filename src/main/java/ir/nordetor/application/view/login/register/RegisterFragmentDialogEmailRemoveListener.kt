/*
 * Click listener that undoes one added email row by decrementing the dialog's emailCount and
 * removing that row from the extra-email container.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import android.widget.LinearLayout

import ir.nordetor.application.R

internal class RegisterFragmentDialogEmailRemoveListener(
    private val parentView: View,
    private val rowView: View,
    private val registerDialog: RegisterFragmentDialog,
    private val email: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The counter drops before the container lookup, so it changes even if that lookup fails.
        registerDialog.emailCount--
        val linearLayout = parentView.findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout)
        linearLayout.removeView(rowView)
    }
}
