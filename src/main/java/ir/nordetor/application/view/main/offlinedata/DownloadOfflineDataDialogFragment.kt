package ir.nordetor.application.view.main.offlinedata

import com.google.android.material.button.MaterialButton
import androidx.core.content.ContextCompat
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.tools.extension.showToast
import java.io.BufferedReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadOfflineDataDialogFragment() {

    /**
     * Fetches the offline-data link with the stored access token. A success without a download URL
     * starts nothing.
     */
    private suspend fun loadOfflineDataState() {

        val preferenceManager = PreferenceManager.getInstance(activityContext)
        val response = WebServiceManager.offlineData(accessToken = preferenceManager.accessToken)

        when (response.status) {
            Status.SUCCESS -> {
                // دریافت لینک فایل افلاین دیتا و شروع دانلود
                response.data?.result?.downloadUrl?.let { url ->
                    download(url, FileUtils.createDownloadFile(activityContext))
                }
            }

            Status.ERROR -> {

                // View changes must run on the main thread, since this suspend function may resume
                // on another thread.
                withContext(Dispatchers.Main) {

                    showToast(response.message)

                    // Re-enabling the download button lets the user try again after an error.
                    rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true

                    val cancelButton = rootView.findViewById<MaterialButton>(R.id.cancelButton)
                    cancelButton.isSelected = false
                    cancelButton.text = getString(R.string.action_close_app)
                    if (cancelButton.text == getString(R.string.action_close_app)) {
                        cancelButton.setBackgroundColor(
                            ContextCompat.getColor(
                                rootView.context, R.color.red_600
                            )
                        )
                    }
                }
            }

            // Empty and loading results leave the dialog unchanged.
            Status.EMPTY -> {}
            Status.LOADING -> {}
        }
    }

    /**
     * Extraction must finish before the import starts, so the CSV exists when it is read.
     */
    private suspend fun extractAndImportCsv() {
        extractCsv()
        importCsvToDatabase()
    }

    private suspend fun importOfflineCsv() {
        importCsvToDatabase()
    }


    /**
     * Closing runs on the IO dispatcher because it can block on the underlying stream.
     */
    private suspend fun BufferedReader.closeSuspending() = withContext(Dispatchers.IO) {
        close() // بستن BufferedReader
    }

}
