/*
 * Asks the web service whether a different version exists and sets up the update dialog from the
 * answer. The request runs in the caller's coroutine context, and the view and preference changes
 * then run on the main dispatcher. When the versions differ, the dialog shows the update message
 * and stores the download URL for StartDownloadClickListener. It becomes mandatory unless the
 * server marks the current version valid; when the versions match, the dialog is replaced by
 * LastVersionDialogFragment.
 */
package ir.nordetor.application.view.settings.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UpdateVersionDialogFragment.runUpdateCheck() {
    val versionData =
        WebServiceManager.checkUpdate("4.2")
    withContext(Dispatchers.Main) {
        when (versionData.status) {
            Status.SUCCESS -> {
                val data = versionData.data
                // Only the exact string "1" makes the update optional, and null takes the
                // mandatory branch; null arises when data or result is missing.
                val currentVersionIsValidFlag = data?.result?.currentVersionIsValid
                val newVersion = data?.result?.newVersion
                val downloadUrl = data?.result?.downloadUrl

                val updateBtn = rootView.findViewById<MaterialButton>(R.id.updateButton)
                updateBtn.isEnabled = true

                // Any difference counts as an update, so a null newVersion also lands here and is
                // shown in the message.
                if (("4.2" != newVersion)) {
                    if (currentVersionIsValidFlag == "1") {
                        isCancelable = true
                        PreferenceManager.getInstance(activityContext)
                            .forceUpdateVersion = null
                        rootView.findViewById<AppCompatTextView>(R.id.textView2).visibility = View.GONE
                    } else {
                        // The installed version is no longer accepted: the dialog can only update or quit the app
                        isCancelable = false
                        // The optional branch clears this stored version, and this branch records
                        // it.
                        PreferenceManager.getInstance(activityContext)
                            .forceUpdateVersion = newVersion
                        rootView.findViewById<MaterialButton>(R.id.cancelButton).text =
                            getString(R.string.exit_app)
                        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
                            isCancelled = true
                            dismiss()
                            // Exits with status 1 after dismissing, so the app cannot go on
                            // running the rejected version.
                            exitProcess(1)
                        }
                        rootView.findViewById<AppCompatTextView>(R.id.textView2).text =
                            getText(R.string.mandatory_update)
                    }
                    this@runUpdateCheck.downloadUrl = downloadUrl
                    rootView.findViewById<AppCompatTextView>(R.id.textView).text =
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.update_version_message),
                            "4.2",
                            newVersion
                        )
                } else {
                    dismiss()
                    LastVersionDialogFragment.newInstance().show(fragmentManager)
                }
            }
            // Only an error reports anything, through a toast; any other status leaves the dialog
            // as it is.
            Status.ERROR -> {
                this@runUpdateCheck.showToast(versionData.message)
            }
            else -> Unit
        }
    }
}
