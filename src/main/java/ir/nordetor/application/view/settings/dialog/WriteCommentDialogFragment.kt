/*
 * Sends a trimmed comment through WebServiceManager.requestRegisterAppPps with the saved access
 * token, and sizes the dialog to 80% of the screen's x size in portrait or its y size otherwise.
 * While a send runs, the send button is disabled and a progress bar is shown. Back on the main
 * thread, an error shows its message, while success opens SuccessfulCommentDialogFragment and
 * closes this one.
 */
package ir.nordetor.application.view.settings.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the user's comment about the app to the server; an empty text is not sent.
 */
class WriteCommentDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_write_comment) {
    override fun onInitViews(rootView: View) {
        val displaySize = activityContext.getScreenSize()
        val width = if (activityContext.isDisplayPortrait()) displaySize.x else displaySize.y
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = (width * 0.8).toInt()

        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
        val sendButton = rootView.findViewById<MaterialButton>(R.id.sendButton)
        sendButton.setOnClickListener {
            // Trimmed first, so a comment of only spaces counts as empty and is not sent.
            val comment = rootView.findViewById<AppCompatEditText>(R.id.commentEditText).text.toString().trim()
            if (comment.isEmpty()) return@setOnClickListener showToast(R.string.comment_text_is_empty)
            // Disabled until the answer arrives, so a second tap cannot send the comment twice.
            sendButton.isEnabled = false
            val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            // Read on the main thread before the coroutine starts.
            val token = PreferenceManager.getInstance(activityContext).accessToken
            launch(Dispatchers.IO + exceptionHandler) {
                val resource = WebServiceManager.requestRegisterAppPps(token, "comment", comment)
                // Views may only be changed on the main thread, so the result is handled after
                // switching back.
                withContext(Dispatchers.Main) {
                    sendButton.isEnabled = true
                    progressBar.visibility = View.GONE
                    if (resource.status == Status.ERROR) {
                        showToast(resource.message)
                    } else {
                        // Shown on the parent manager before dismiss removes this dialog.
                        SuccessfulCommentDialogFragment.newInstance().show(parentFragmentManager)
                        dismiss()
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance() = WriteCommentDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
