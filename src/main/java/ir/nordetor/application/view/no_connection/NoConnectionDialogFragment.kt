/*
 * Shows a dialog while the device has no network. Back and outside taps cannot close it. It closes
 * only when NetworkUtils reports a network, either when the OK button is tapped or when the
 * fragment resumes. Otherwise OK shows a toast. The other button finishes the host activity. The
 * content width is set from the screen size.
 */
package ir.nordetor.application.view.no_connection

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.NetworkUtils
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.login.ISignUpCallback

class NoConnectionDialogFragment :
    BaseDialogFragment(R.layout.fragment_dialog_no_connection) {

    private var callback: ISignUpCallback? = null

    companion object {
        fun newInstance() = NoConnectionDialogFragment().apply {
            arguments = Bundle()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            this.setCanceledOnTouchOutside(false)
            // Setting isCancelable on the fragment also blocks the back button;
            // setCanceledOnTouchOutside only covers outside taps.
            this@NoConnectionDialogFragment.isCancelable = false
        }

    override fun onInitViews(rootView: View) {
        initWindow()

        rootView.findViewById<MaterialButton>(R.id.okButtonInDialogNoConnection)
            .setOnClickListener {
                if (NetworkUtils.isNetworkAvailable(rootView.context)) {
                    dismiss()
                } else showToast("اتصال برقرار نیست")
            }
        rootView.findViewById<MaterialButton>(R.id.finishButtonInDialogNoConnection)
            .setOnClickListener {
                requireActivity().finish()
            }
    }

    /**
     * Rechecking on resume lets the dialog close without a tap if the connection came back while
     * the screen was away.
     */
    override fun onResume() {
        super.onResume()
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            dismiss()
        }
    }

    private fun initWindow() {
        val size = activityContext.getScreenSize()
        // The width is 80% of the screen width in portrait and 80% of its height otherwise:
        // 1080x1920 portrait gives 864 px, and 1920x1080 landscape also gives 864 px.
        val reasonableWidth = if (isDisplayPortrait(activityContext)) {
            size.x * 0.8
        } else {
            size.y * 0.8
        }
        val contentLayoutLinearLayout: LinearLayout =
            rootView.findViewById(R.id.contentLayout)
        contentLayoutLinearLayout.layoutParams.width = reasonableWidth.toInt()
    }

    /**
     * ریجستر کردن کالبک
     */
    fun registerCallback(callback: ISignUpCallback): NoConnectionDialogFragment {
        this.callback = callback
        return this
    }
}
