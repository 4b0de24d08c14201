/*
 * Shows a confirmation dialog after registration that cannot be cancelled. The only way out is the
 * OK button, which dismisses the dialog and finishes the hosting activity. Before that, the
 * content width is set to 80 percent of the screen's x size in portrait and of its y size
 * otherwise.
 */
package ir.nordetor.application.view.login.register

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.login.ISignUpCallback

class SuccessRegisterDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_success_register) {

    private var callback: ISignUpCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
            // Outside touches and back presses are both blocked, so the user has to press OK.
            this@SuccessRegisterDialogFragment.isCancelable = false
        }
    }

    override fun onInitViews(rootView: View) {
        initWindow()

        rootView.findViewById<MaterialButton>(R.id.okButtonInDialogSuccessRegister)
            .setOnClickListener {
                dismiss()
                // Finishing the activity after dismissing leaves the registration screen entirely,
                // not just the dialog.
                requireActivity().finish()
            }

    }

    private fun initWindow() {
        val size = getScreenSize(getActivityContext())
        // For a size of 1080 x 1920 in portrait, this gives 864. For 1920 x 1080 in landscape, the
        // y side 1080 also gives 864.
        val width = if (isDisplayPortrait(getActivityContext()))
            size.x * 0.8
        else
            size.y * 0.8

        getRootView().findViewById<LinearLayout>(R.id.contentLayout).let {
            // toInt drops the fraction, so 0.8 × 1366 = 1092.8 becomes 1092 pixels.
            it.layoutParams.width = width.toInt()
        }
    }

    /**
     * Stores the callback and returns this dialog, so the call can be chained after newInstance.
     */
    fun registerCallback(callback: ISignUpCallback): SuccessRegisterDialogFragment {
        this.callback = callback
        return this
    }

    companion object {
        fun newInstance(): SuccessRegisterDialogFragment {
            return SuccessRegisterDialogFragment()
        }
    }
}
