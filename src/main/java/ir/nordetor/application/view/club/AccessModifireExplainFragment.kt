/*
 * Dialog that shows an explanation text and a cancel button. newInstance stores the text in the
 * arguments under "explain", and onInitViews reads it back. It then sets the content layout to 80%
 * of one screen dimension before filling in the text.
 */
package ir.nordetor.application.view.club

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class AccessModifireExplainFragment : BaseDialogFragment(R.layout.fragment_dialog_vip) {

    companion object {
        fun newInstance(explain: String): AccessModifireExplainFragment {
            val fragment = AccessModifireExplainFragment()

            val args = Bundle()
            args.putString("explain", explain)

            fragment.arguments = args
            return fragment
        }
    }

    override fun onInitViews(rootView: View) {

        // get args
        val explain = arguments?.getString("explain") ?: -1

        // calculate view width by screenSize
        val screenSize = requireContext().getScreenSize()
        // Uses screenSize.x in portrait and screenSize.y otherwise. For example, a portrait x of
        // 1080 gives 864.0.
        val dialogWidth = (if (requireContext().isDisplayPortrait()) screenSize.x else screenSize.y) * 0.80

        // set roots view layout width
        val viewLayout = rootView.findViewById<RelativeLayout>(R.id.contentLayout)
        // toInt drops the fraction, so 863.6 becomes 863 pixels.
        viewLayout.layoutParams.width = dialogWidth.toInt()

        // show explanation text
        rootView.findViewById<TextView>(R.id.vipHelp).text = explain.toString()

        // click listener
        rootView.findViewById<Button>(R.id.cancelButtonVip).setOnClickListener {
            dismiss()
        }
    }
}
