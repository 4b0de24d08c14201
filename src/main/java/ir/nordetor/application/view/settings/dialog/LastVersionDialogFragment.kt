/*
 * Shows a dialog with a message about the latest version and an OK button that closes it. The
 * content panel's width is set from the screen size when the views are set up.
 */
package ir.nordetor.application.view.settings.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

import java.util.Locale

class LastVersionDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_last_version) {
    override fun onInitViews(rootView: View) {
        initWindow()

        val textView = rootView.findViewById<AppCompatTextView>(R.id.textView)
        // The fixed "4.2" fills the message's format argument, and the default locale decides how
        // it is formatted.
        textView.text =
            String.format(Locale.getDefault(), getString(R.string.last_version_message), "4.2")

        rootView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * Uses the screen's x size in portrait and its y size otherwise, then takes 80 percent of it;
     * for an x of 1080 the panel is 864 pixels wide.
     */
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
        fun newInstance() = LastVersionDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
