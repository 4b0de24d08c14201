/*
 * Shows a message passed in through the fragment's arguments, in a dialog that a back press or an
 * outside touch cannot close. Pressing OK closes both the dialog and the activity that hosts it.
 * newInstance writes the text under a fixed key, and onInitViews reads it back under that same key
 * after sizing the content to 80 percent of the screen.
 */
package ir.nordetor.application.view.login.register

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.login.ISignUpCallback

class AlertRegisterDialogFragment :
    BaseDialogFragment(R.layout.fragment_dialog_alert_register) {

    private var callback: ISignUpCallback? = null

    companion object {
        /**
         * The key must match the one read in onInitViews. Keeping the text in arguments lets it
         * survive fragment recreation.
         */
        fun newInstance(text:String): AlertRegisterDialogFragment {
            val fragment = AlertRegisterDialogFragment()
            val bundle = Bundle()
            bundle.putString("send_alert_text_to_alert_dialog", text)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both flags are needed: this one blocks outside touches, and isCancelable also blocks the
        // back press.
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        return dialog
    }

    override fun onInitViews(rootView: View) {
        initWindow()

        val textAlerta = arguments?.getString("send_alert_text_to_alert_dialog")
        val getTxtAlert = rootView.findViewById<TextView>(R.id.txtAlert)
        // If the argument is missing, toString on null shows the literal text "null".
        getTxtAlert.text = textAlerta.toString()

        rootView.findViewById<MaterialButton>(R.id.okButtonInDialogSuccessRegister)
            .setOnClickListener {
                dismiss()
                // Finishing after dismiss closes the screen that showed the dialog too.
                requireActivity().finish()
            }
    }

    private fun initWindow() {
        val metrics = activityContext.getScreenSize()
        // In portrait, a screen 1080 wide gives 1080 * 0.8 = 864.0, which becomes 864 pixels.
        val width = (if (activityContext.isDisplayPortrait()) metrics.x else metrics.y) * 0.8
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = width.toInt()
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun registerCallback(callback: ISignUpCallback): AlertRegisterDialogFragment {
        this.callback = callback
        return this
    }

}
