/*
 * Shows a confirmation dialog with an OK button that closes it, sizing its content panel when the
 * views are set up. The panel width follows the same rule as in the version dialog: the portrait x
 * size or the y size otherwise, times 0.8.
 */
package ir.nordetor.application.view.settings.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class SuccessfulCommentDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_successful_comment) {
    override fun onInitViews(rootView: View) {
        initWindow()

        rootView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener {
            this.dismiss()
        }
    }

    private fun initWindow() {
        val displaySize = activityContext.getScreenSize()
        val width = if (activityContext.isDisplayPortrait()) {
            displaySize.x
        } else {
            displaySize.y
        }
        val contentLayout = rootView.findViewById<LinearLayout>(R.id.contentLayout)
        contentLayout.layoutParams.width = (width * 0.8).toInt()
    }

    companion object {
        /**
         * Returns a new dialog whose arguments are an empty Bundle.
         */
        fun newInstance() = SuccessfulCommentDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
