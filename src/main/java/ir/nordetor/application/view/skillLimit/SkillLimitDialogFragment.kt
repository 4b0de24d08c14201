/*
 * Shows a notice dialog whose single OK button closes it. Before wiring that button, it sets the
 * content layout's width from the screen size.
 */
package ir.nordetor.application.view.skillLimit

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class SkillLimitDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_skill_limit) {

    override fun onInitViews(rootView: View) {
        initWindow()
        rootView.findViewById<MaterialButton>(R.id.okButtonInSkillLimit).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        /**
         * Builds the dialog with no arguments, since it reads no state.
         */
        fun newInstance(): SkillLimitDialogFragment {
            return SkillLimitDialogFragment()
        }
    }


    /**
     * Width is 0.8 of point.x in portrait and of point.y otherwise, because both ratio branches
     * give 0.8. For example, point.x 1080 in portrait gives 864.0, stored as 864 pixels.
     */
    private fun initWindow() {
        val point = this.getActivityContext().getScreenSize()

        val windowRatio = if (this.getActivityContext().isDisplayPortrait()) {
            0.8
        } else {
            0.8
        }
        val dialogWidth = if (this.getActivityContext().isDisplayPortrait()) {
            point.x * windowRatio
        } else {
            point.y * windowRatio
        }

        // This changes the existing layout params object in place.
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            dialogWidth.toInt()
    }
}
