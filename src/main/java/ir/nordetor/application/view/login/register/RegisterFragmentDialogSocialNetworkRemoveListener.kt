/*
 * Click listener that undoes one added social-network row by decrementing the dialog's socialCount
 * and removing that row from the extra social-network container.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import android.widget.LinearLayout

import ir.nordetor.application.R

internal class RegisterFragmentDialogSocialNetworkRemoveListener(
    private val parentView: View,
    private val rowView: View,
    private val registerDialog: RegisterFragmentDialog,
    private val socialNetwork: String,
    private val id: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The counter drops before the container lookup, so it changes even if that lookup fails.
        registerDialog.socialCount--
        val linearLayout = parentView.findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout)
        linearLayout.removeView(rowView)
    }
}
