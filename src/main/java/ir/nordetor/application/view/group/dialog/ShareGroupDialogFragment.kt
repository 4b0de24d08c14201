/*
 * Asks for a pelak and sends the share request for the group id stored in the arguments. The
 * request runs on IO through the launch extension. Its result is shown as a toast on the main
 * thread. The dialog closes only on success, so after an error the typed pelak stays for another
 * try.
 */
package ir.nordetor.application.view.group.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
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
 * Shares the group with the user whose pelak is typed in.
 */
class ShareGroupDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_share_group) {

    companion object {
        private const val KEY_GROUP_ID = "groupId"

        fun newInstance(groupId: String) = ShareGroupDialogFragment().apply {
            arguments = Bundle().apply { putString(KEY_GROUP_ID, groupId) }
        }
    }

    override fun onInitViews(rootView: View) {
        // The content width is 80% of size.x in portrait and of size.y otherwise; for 1080 that is
        // 864 pixels.
        val size = activityContext.getScreenSize()
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            ((if (activityContext.isDisplayPortrait()) size.x else size.y) * 0.8).toInt()
        rootView.findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            // Trimmed, so input made only of spaces counts as empty and sends no request.
            val pelak = rootView.findViewById<AppCompatEditText>(R.id.pelakEditText).text.toString().trim()
            if (pelak.isEmpty()) showToast(R.string.group_share_empty_pelak)
            else shareGroup(pelak)
        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
    }

    private fun shareGroup(pelak: String) {
        // Read on the main thread before launching; the token and user code are fixed for this
        // request.
        val pref = PreferenceManager.getInstance(activityContext)
        // Exceptions go to exceptionHandler, which leaves the dialog open with no toast from this
        // code.
        launch(Dispatchers.IO + exceptionHandler) {
            // A missing group id argument sends an empty string.
            val result = WebServiceManager.shareGroup(pref.accessToken, pref.userCode, arguments?.getString(KEY_GROUP_ID) ?: "", pelak)
            withContext(Dispatchers.Main) {
                when (result.status) {
                    Status.SUCCESS -> {
                        showToast(result.data?.message)
                        // Closes only after the server accepts; on error the toast shows and the
                        // input stays.
                        dismiss()
                    }
                    Status.ERROR -> showToast(result.message)
                    else -> {
                    }
                }
            }
        }
    }
}
