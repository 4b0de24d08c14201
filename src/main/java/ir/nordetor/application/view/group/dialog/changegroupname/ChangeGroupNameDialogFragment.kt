/*
 * Shows an edit box prefilled with the current group name from the arguments, in a box sized to
 * 80% of one screen dimension. Confirm trims the text. An empty result gets a toast; any other
 * name goes to the registered callback before the dialog closes. Cancel only closes the dialog.
 * The callback is set through registerCallback after newInstance and is held only in this
 * instance, so with none registered confirm just closes.
 */
package ir.nordetor.application.view.group.dialog.changegroupname

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

/**
 * Asks for the group's new name; a non-empty name goes to the callback.
 */
class ChangeGroupNameDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_change_group_name) {

    private var callback: IChangeGroupNameDialogFragmentCallback? = null

    companion object {
        private const val KEY_GROUP_NAME = "groupName"

        fun newInstance(groupName: String) = ChangeGroupNameDialogFragment().apply {
            arguments = Bundle().apply { putString(KEY_GROUP_NAME, groupName) }
        }
    }

    override fun onInitViews(rootView: View) {
        val size = activityContext.getScreenSize()
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            ((if (activityContext.isDisplayPortrait()) size.x else size.y) * 0.8).toInt()
        val editText = rootView.findViewById<AppCompatEditText>(R.id.groupNameEditText)
        editText.setText(arguments?.getString(KEY_GROUP_NAME))
        rootView.findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            // Trimming makes a name of only spaces count as empty.
            val groupName = editText.text.toString().trim()
            if (groupName.isEmpty()) showToast(R.string.add_group_empty_name)
            else {
                callback?.onGroupNameChangeConfirmed(groupName)
                dismiss()
            }
        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
    }

    fun registerCallback(callback: IChangeGroupNameDialogFragmentCallback): ChangeGroupNameDialogFragment {
        this.callback = callback
        return this
    }
}
