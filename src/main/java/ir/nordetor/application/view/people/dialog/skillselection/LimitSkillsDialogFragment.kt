/*
 * Dialog with a single button that closes it. Its content layout width is set to 80% of the screen
 * size: the x size in portrait and the y size otherwise.
 */
package ir.nordetor.application.view.people.dialog.skillselection

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class LimitSkillsDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_limit_alert_skills) {

    companion object {
        fun newInstance(): LimitSkillsDialogFragment {
            return LimitSkillsDialogFragment()
        }
    }

    override fun onInitViews(rootView: View) {
        val screenSize = getScreenSize(requireContext())
        // Example: a portrait screen of 1080 by 1920 gives 1080 × 0.8 = 864 px.
        val width = if (isDisplayPortrait(requireContext()))
            screenSize.x * 0.8
        else
            screenSize.y * 0.8

        val layoutParams = rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams
        // This changes the existing layout params object in place rather than assigning a new one.
        layoutParams.width = width.toInt()

        rootView.findViewById<MaterialButton>(R.id.cancelButtonVip)
            .setOnClickListener {
                dismiss()
            }
    }
}
