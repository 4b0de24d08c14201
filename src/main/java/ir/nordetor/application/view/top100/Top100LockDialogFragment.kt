/*
 * Shows a cancellable dialog whose text comes from the argument given to newInstance and whose
 * confirm button only dismisses it. During setup the content layout is sized to 80% of the x value
 * of the screen-size point in portrait and of its y value otherwise. registerCallback stores a
 * callback and returns the dialog so it can be chained.
 */
package ir.nordetor.application.view.top100

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.login.ISignUpCallback

class Top100LockDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_lock_top100){
    
    /**
     * Set only through registerCallback and never read in this class; because it is lateinit,
     * reading it before registration would throw.
     */
    private lateinit var callback: ISignUpCallback

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        return dialog
    }

    override fun onInitViews(rootView: View) {
        initWindow()
        // A missing argument gives null, and text.toString() then shows the literal "null".
        val text = arguments?.getString("send_lock_text_to_lock_dialog")
        rootView.findViewById<AppCompatTextView>(R.id.txtLockMassage).text = text.toString()
        rootView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            dismiss()
        }
    }

    private fun initWindow() {
        val sizePoint = getScreenSize(activityContext)
        val widthPercent =
            if (activityContext.isDisplayPortrait())
                    sizePoint.x
            else sizePoint.y
        // For a 1080 by 1920 point in portrait, 1080 * 0.8 gives 864.0, which toInt() truncates to
        // 864.
        val width = widthPercent * 0.8
        // This local name shadows the rootView property, which the right-hand side still reads.
        val rootView = rootView.findViewById<LinearLayout>(R.id.contentLayout)
        rootView.layoutParams.width = width.toInt()
    }

    companion object {
        fun newInstance(text: String) = Top100LockDialogFragment().apply {
            val args = Bundle()
            // The key must match the one read in onInitViews.
            args.putString("send_lock_text_to_lock_dialog", text)
            arguments = args
        }
    }

    fun registerCallback(cb: ISignUpCallback): Top100LockDialogFragment {
        callback = cb
        return this
    }
}
