/*
 * Builds the same two-button description dialog for the settings screen. Its text and isForce flag
 * travel through the arguments Bundle set by newInstance. In forced mode the negative button gets
 * a fixed literal label instead of a string resource.
 */
package ir.nordetor.application.view.permission

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class SettingsFragmentPermissionDescriptionDialogFragment :
    BaseDialogFragment(R.layout.dialog_permission_description) {
    private var callback: IPermissionDescriptionDialogFragmentCallback? = null

    override
    fun onInitViews(rootView: View) {
        // With cancelling off, the dialog stays open until a button is pressed.
        isCancelable=false
        initWindow()
        // An absent Bundle yields an empty description and non-forced mode.
        val description = arguments?.getString("description") ?: ""
        val isForce = arguments?.getBoolean("isForce") ?: false
        rootView.findViewById<AppCompatTextView>(R.id.textView).text = description
        // Only the label changes here; both modes report false from the negative button.
        if (isForce)
            rootView.findViewById<AppCompatButton>(R.id.negativeButton).let {
                it.text = "خیر"
            }

        // Each click dismisses first, then reports, and it does nothing more when registerCallback
        // was never called.
        rootView.findViewById<AppCompatButton>(R.id.negativeButton).setOnClickListener {
            dismiss()
            callback?.onAction(false)
        }
        rootView.findViewById<AppCompatButton>(R.id.positiveButton).setOnClickListener {
            dismiss()
            callback?.onAction(true)
        }

    }

private fun initWindow() {
    val size = getScreenSize(activityContext)
    // A 1080 by 2340 portrait size yields 1080 times 0.9, which is 972, truncated by toInt.
    val width = (if (activityContext.isDisplayPortrait) size.x else size.y) * 0.9
    rootView.findViewById<RelativeLayout>(R.id.contentLayout).let {
        it.layoutParams.width=width.toInt()
    }
}

companion object {
    fun newInstance(
        description: String,
        isForce: Boolean
    ): SettingsFragmentPermissionDescriptionDialogFragment {
        return SettingsFragmentPermissionDescriptionDialogFragment().apply {
            arguments = Bundle().apply {
                putString("description", description)
                putBoolean("isForce", isForce)
            }
        }
    }

}

/**
 * Stores the listener in a plain field, not in the arguments, and returns this for chaining.
 */
fun registerCallback(callback: IPermissionDescriptionDialogFragmentCallback): SettingsFragmentPermissionDescriptionDialogFragment {
    this.callback = callback
    return this
}


}
