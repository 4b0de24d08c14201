/*
 * Shows an introductory alert dialog whose OK button records in preferences that the first showing
 * is done and then closes it. When views are set up, the dialog's content layout is also given a
 * fixed width.
 */
package ir.nordetor.application.view.introduceDialog

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class IntroduceAlertDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_introduce_alert) {
    companion object {
        fun newInstance() = IntroduceAlertDialogFragment()
    }

    override fun onInitViews(rootView: View) {
        initWindow()
        rootView.findViewById<MaterialButton>(R.id.okButtonInIntroduceAlertDialog).setOnClickListener {
            // The flag is written before dismiss(), so it is stored even though the dialog goes
            // away right after.
            PreferenceManager.getInstance(requireContext()).isFirstShow = false
            dismiss()

        }
    }

    // Sizes the dialog content to 80% of the screen's shorter side
    private fun initWindow() {
        val size = getScreenSize(getActivityContext())
        // For example, a 1080x1920 portrait screen uses x = 1080, so the width is 864 px. In
        // landscape, y is used instead.
        val width = (if (isDisplayPortrait(getActivityContext())) size.x else size.y) * 0.8
        val layout = getRootView().findViewById<LinearLayout>(R.id.contentLayout)
        // This changes the existing layout params object in place, since the content layout is
        // already inflated by the time onInitViews runs.
        layout.layoutParams.width = width.toInt()

    }


}
