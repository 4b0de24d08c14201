/*
 * Shows CSV import progress in the dialog fragment's progress bar and percent label, throttling
 * updates to at most one per `updateInterval`. `onInitImport` sets the starting timestamp and
 * `onProgressImport` compares against it, so the first update appears only after 100 ms have
 * passed. Each accepted update switches to the main dispatcher and changes views only while the
 * fragment is attached.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.exceptionHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CsvImportProgressCallbackImpl(private val fragment: DownloadOfflineDataSettingsDialogFragment) :
    DownloadOfflineDataSettingsDialogFragment.CsvImportProgressCallback {

    // Minimum interval between UI progress updates
    val updateInterval = 100L // in milliseconds

    // Record the time of the last request
    var requestTime: Long = 0L
    /**
     * Resets the throttle baseline, so a progress call made within 100 ms of this one is skipped.
     */
    override suspend fun onInitImport() {
        requestTime = System.currentTimeMillis()
    }

    override suspend fun onProgressImport(totalRecords: Int, progressedRecords: Int) {
        val currentTime = System.currentTimeMillis()
        // Strictly greater: a call exactly 100 ms after the last accepted one is dropped.
        if (currentTime - requestTime > updateInterval) {
            requestTime = currentTime
            // For example, 250 of 1000 records gives 25.0, shown as "25.00" and truncated to 25 on
            // the bar.
            val progress = (progressedRecords.toDouble() * 100 / totalRecords.toDouble())
            try {
                // Any exception escaping the main-thread block is caught and ignored, so progress
                // reporting never aborts the import that calls it.
                withContext(Dispatchers.Main + exceptionHandler) {
                    if (fragment.activity != null && fragment.isAdded) {
                        val context = fragment.rootView.context
                        fragment.rootView.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = false
                        fragment.rootView.findViewById<ProgressBar>(R.id.progressBar).progress = progress.toInt()
                        fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                            View.VISIBLE
                        fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text =
                            context.getString(R.string.container_percent_string)
                                .format("%.2f".format(progress))
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
