/*
 * Dialog that shows an image loaded from a URL with Glide, an explanation text under it and a
 * button that dismisses it. newInstance stores both values in the arguments bundle. onInitViews
 * reads them back, sizes the content layout from the screen, loads the image and fills the text.
 */
package ir.nordetor.application.view.profile.instructions

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class InstractionVipDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_vip) {

    companion object {

        fun newInstance(imgUrl: String?, medalExplain: String): InstractionVipDialogFragment {
            return InstractionVipDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("imgUrl", imgUrl)
                    putString("medalExplain", medalExplain)
                }
            }
        }
    }


    override fun onInitViews(rootView: View) {
        // A missing argument falls back to an empty string instead of null.
        val imgUrl = arguments?.getString("imgUrl") ?: ""
        val medalExplain = arguments?.getString("medalExplain") ?: ""

        val screenSize = requireContext().getScreenSize()
        val dimen =
            if (requireContext().isDisplayPortrait()) screenSize.x else screenSize.y
        // 80% of screenSize.x in portrait and of screenSize.y otherwise; for example, an x of 1080
        // in portrait gives 864 pixels.
        val maxWidth = dimen * 0.8
        rootView.findViewById<RelativeLayout>(R.id.contentLayout)
            .apply {
                layoutParams.width = maxWidth.toInt()
            }

        Glide.with(rootView.context)
            .load(imgUrl)
            .into(rootView.findViewById<AppCompatImageView>(R.id.vipImg))

        // For example, "gold,silver" becomes "- gold" and "- silver" on two lines. An empty
        // explanation still shows a lone "- ".
        rootView.findViewById<TextView>(R.id.vipHelp)
            .apply {
                // Show each comma separated item as a bullet line
                text = "- " + medalExplain.replace(",", "\n- ")
            }
        rootView.findViewById<Button>(R.id.cancelButtonVip).setOnClickListener {
            dismiss()
        }

    }
}
