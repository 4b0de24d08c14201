/*
 * Shows a question built from the group name in the arguments, in a box 80% as wide as x in
 * portrait or y otherwise. Confirm notifies the registered callback, if any, and then closes the
 * dialog; cancel only closes it. The callback carries no data, so the caller must already know
 * which group it is for.
 */
package ir.nordetor.application.view.group.dialog.deletegroup

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

/**
 * Asks whether to delete the group; confirming goes to the callback.
 */
class DeleteGroupDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_delete_group) {

    private var callback: IDeleteGroupDialogFragmentCallback? = null

    companion object {
        private const val KEY_GROUP_NAME = "groupName"

        fun newInstance(groupName: String) = DeleteGroupDialogFragment().apply {
            arguments = Bundle().apply { putString(KEY_GROUP_NAME, groupName) }
        }
    }

    override fun onInitViews(rootView: View) {
        val size = activityContext.getScreenSize()
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            ((if (activityContext.isDisplayPortrait()) size.x else size.y) * 0.8).toInt()
        rootView.findViewById<AppCompatTextView>(R.id.messageTextView).text =
            getString(R.string.group_delete_question, arguments?.getString(KEY_GROUP_NAME))
        rootView.findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            callback?.onDeleteGroupConfirmed()
            dismiss()
        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun registerCallback(callback: IDeleteGroupDialogFragmentCallback): DeleteGroupDialogFragment {
        this.callback = callback
        return this
    }
}
