/*
 * Fetches the offline-data download link using the stored access token. On success it creates a
 * local file and passes it, with the URL, to download. On error it shows the server message on the
 * main thread, re-enables the download button and relabels the cancel button.
 */
package ir.nordetor.application.view.main.offlinedata

import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.tools.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DownloadOfflineDataSettingsDialogFragment.checkOfflineData() {
    val accessToken = PreferenceManager.getInstance(activityContext).accessToken
    val response = WebServiceManager.offlineData(accessToken)
    when (response.status) {
        Status.SUCCESS -> {
            // If the result or its downloadUrl is null, nothing is downloaded and the buttons are
            // left unchanged.
            response.data?.result?.downloadUrl?.let { downloadUrl ->
                FileUtils.createDownloadFile(activityContext).let { file ->
                    download(downloadUrl, file)
                }
            }
        }
        Status.ERROR -> {
            // Switches to the main dispatcher because view changes must run on the UI thread.
            withContext(Dispatchers.Main) {
                showToast(response.message)
                rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true
                rootView.findViewById<MaterialButton>(R.id.cancelButton).isSelected = false
                rootView.findViewById<MaterialButton>(R.id.cancelButton).text = getString(R.string.action_close_app)
            }
        }
        // Loading and empty statuses deliberately cause no action.
        Status.LOADING, Status.EMPTY -> Unit
    }
}
