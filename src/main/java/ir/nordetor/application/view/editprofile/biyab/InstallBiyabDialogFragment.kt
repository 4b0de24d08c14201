/*
 * Shows a dialog whose content area is sized to 80% of one screen dimension, with a download
 * button that only shows a toast and a cancel button that dismisses it. The width is set in
 * initWindow, which onInitViews runs before wiring the two buttons.
 */
package ir.nordetor.application.view.editprofile.biyab

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class InstallBiyabDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_install_biyab) {

    override fun onInitViews(rootView: View) {
        initWindow()
        rootView.findViewById<MaterialButton>(R.id.downloadButton).setOnClickListener {
            showToast("On Download Clicked!")
        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
    }

    private fun initWindow() {
        // Uses the screen's x in portrait and y otherwise, then scales by 0.8: on a 1080 by 1920
        // portrait screen this gives 864.0, and toInt below drops any fraction.
        val width = activityContext.getScreenSize().let { point ->
            if (activityContext.isDisplayPortrait()) point.x
            else point.y
        } * 0.8
        val contentLayout = rootView.findViewById<LinearLayout>(R.id.contentLayout)
        contentLayout.layoutParams.width = width.toInt()
    }

    companion object {
        fun newInstance() = InstallBiyabDialogFragment().apply {
            arguments = Bundle()
        }
    }

}
