/*
 * Shows a non-cancelable dialog with a description and two buttons, sized to 90% of a screen
 * dimension. newInstance stores the text and isForce flag in the arguments Bundle. onInitViews
 * reads them back and wires the buttons. registerCallback attaches the listener that each button
 * notifies after dismissing.
 */
package ir.nordetor.application.view.permission

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class PermissionDescriptionDialogFragment :
    BaseDialogFragment(R.layout.dialog_permission_description) {
    private var callback: IPermissionDescriptionDialogFragmentCallback? = null

    override fun onInitViews(rootView: View) {
        // Back press and outside taps cannot close the dialog, so only the two buttons end it.
        isCancelable = false
        initWindow()
        // Missing arguments fall back to an empty text and isForce false.
        val description = arguments?.getString("description") ?: ""
        val isForce = arguments?.getBoolean("isForce") ?: false
        rootView.findViewById<AppCompatTextView>(R.id.textView).text = description
        // Forced mode only relabels the negative button, and that button still reports false.
        if (isForce)
            rootView.findViewById<AppCompatButton>(R.id.negativeButton).let {
                it.text = getString(R.string.exit_app)
            }

        rootView.findViewById<AppCompatButton>(R.id.negativeButton).setOnClickListener {
            // The dialog is dismissed before the callback runs, and with no callback registered a
            // click just closes it.
            dismiss()
            callback?.onAction(false)
        }
        rootView.findViewById<AppCompatButton>(R.id.positiveButton).setOnClickListener {
            dismiss()
            callback?.onAction(true)
        }
    }

    private fun initWindow() {
        val size = getScreenSize(activityContext)
        // Portrait uses size.x and any other orientation uses size.y, times 0.9, so a 1080 by 2340
        // size gives a width of 972.
        val width =
            (if (activityContext.isDisplayPortrait) size.x else size.y) * 0.9
        rootView.findViewById<RelativeLayout>(R.id.contentLayout).let {
            it.layoutParams.width = width.toInt()
        }
    }

    companion object {
        fun newInstance(
            description: String,
            isForce: Boolean
        ): PermissionDescriptionDialogFragment {
            return PermissionDescriptionDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("description", description)
                    putBoolean("isForce", isForce)
                }
            }
        }

    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    fun registerCallback(callback: IPermissionDescriptionDialogFragmentCallback): PermissionDescriptionDialogFragment {
        this.callback = callback
        return this
    }


}
