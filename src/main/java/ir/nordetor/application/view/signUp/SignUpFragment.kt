/*
 * Dialog fragment that inflates the sign-up dialog layout through its base class and wires up no
 * views.
 */
package ir.nordetor.application.view.signUp

import android.view.View
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseDialogFragment

class SignUpFragment : BaseDialogFragment(R.layout.signup_dialog_fragment) {
    override fun onInitViews(rootView: View) {
    }
}
