/*
 * Opens the social network picker when clicked, giving it the form's social network name label as
 * its host view and the registration dialog as its callback.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.view.filter.bottomsheet.socialnetwork.SocialNetworkListBottomSheetDialogFragment

internal class RegisterFragmentDialogSocialNetworkClickListener(
    private val thisWith: View,
    private val dialog: RegisterFragmentDialog,
    private val rootView: View,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val filter =
            SocialNetworkListBottomSheetDialogFragment.newInstance()
        val searchHostView =
            thisWith.findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView)
        // A new sheet is built on every click, and the calls chain so the host view and callback
        // are set before show uses the dialog's fragment manager.
        filter.registerHostView(searchHostView)
            .registerCallback(dialog)
            .show(dialog.fragmentManager)
    }
}
