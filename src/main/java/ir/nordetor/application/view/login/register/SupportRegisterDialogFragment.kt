/*
 * Shows a support dialog that cannot be cancelled and carries a message passed through the
 * fragment's arguments. newInstance stores the text in a Bundle under a private key, and
 * onInitViews reads it back into the message view. One card opens the phone dialer with a fixed
 * number, and another finishes the hosting activity. The content width is 80 percent of the
 * screen's x size in portrait and of its y size otherwise.
 */
package ir.nordetor.application.view.login.register

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.card.MaterialCardView
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.login.ISignUpCallback

class SupportRegisterDialogFragment :
    BaseDialogFragment(R.layout.fragment_dialog_support) {

    private var callback: ISignUpCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
            // Outside touches and back presses are both blocked, so the user can only leave
            // through the two cards.
            this@SupportRegisterDialogFragment.isCancelable = false
        }
    }

    override fun onInitViews(rootView: View) {
        initWindow()

        // Arguments exist only when the fragment was built through newInstance; otherwise this
        // value is null.
        val supportMessage = this.arguments?.getString(SEND_SUPPORT_TEXT_TO_SUPPORT_DIALOG)

        rootView.findViewById<AppCompatTextView>(R.id.txtSupportMassage)
            .apply {
                // If the message is missing, the view shows the word "null", because toString on a
                // null value returns that text.
                text = supportMessage.toString()
            }

        rootView.findViewById<MaterialCardView>(R.id.supportCardView)
            .setOnClickListener {
                // ACTION_DIAL only fills the number into the dialer and does not place the call
                // itself.
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", "02100000000", null)
                )
                startActivity(intent)
            }
        rootView.findViewById<MaterialCardView>(R.id.exitCardView)
            .setOnClickListener {
                // Finishing the activity closes the registration screen along with this dialog,
                // with no separate dismiss.
                requireActivity().finish()
            }

    }

    private fun initWindow() {
        val size = getScreenSize(getActivityContext())
        // For a size of 720 x 1280 in portrait, this gives 576. The fraction is dropped when it is
        // converted to Int below.
        val width = if (isDisplayPortrait(getActivityContext()))
            size.x * 0.8
        else {
            size.y * 0.8
        }

        getRootView().findViewById<LinearLayout>(R.id.contentLayout).let {
            it.layoutParams.width = width.toInt()
        }
    }

    /**
     * Stores the callback and returns this dialog, so the call can be chained after newInstance.
     */
    fun registerCallback(callback: ISignUpCallback): SupportRegisterDialogFragment {
        this.callback = callback
        return this
    }

    companion object {
        private const val SEND_SUPPORT_TEXT_TO_SUPPORT_DIALOG = "send_support_text_to_support_dialog"

        /**
         * The text goes into arguments rather than a constructor parameter, so it is still there
         * when the system recreates the fragment.
         */
        fun newInstance(text: String): SupportRegisterDialogFragment {
            val newSupportRegisterDialogFragment = SupportRegisterDialogFragment()
            newSupportRegisterDialogFragment.arguments = Bundle().apply {
                putString(SEND_SUPPORT_TEXT_TO_SUPPORT_DIALOG, text)
            }
            return newSupportRegisterDialogFragment
        }
    }
}
