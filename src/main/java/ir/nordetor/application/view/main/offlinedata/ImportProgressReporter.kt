/*
 * Reports CSV import progress to the same dialog, updating the views at most once per
 * updateInterval (100 ms). onInitImport stamps the starting time. Each onProgressImport compares
 * the current time with that stamp, and once more than 100 ms have passed it resets the stamp and
 * switches to the main dispatcher to set the bar and a two-decimal percent. Calls inside the
 * window are dropped, so the shown value can lag the last reported count.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.exceptionHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportProgressReporter(private val fragment: DownloadOfflineDataDialogFragment):
    DownloadOfflineDataDialogFragment.CsvImportProgressCallback {

    /**
     * Time in milliseconds of the last views update, or of onInitImport if no update has happened
     * yet.
     */
    var requestTime = 0L
    val updateInterval = 100L

    override suspend fun onInitImport() {
        requestTime = System.currentTimeMillis()
    }

    override suspend fun onProgressImport(totalRecords: Int, progressedRecords: Int) {
        val currentTime = System.currentTimeMillis()
        // Throttle UI updates to at most one per updateInterval milliseconds
        if ((currentTime - requestTime) > updateInterval) {
            requestTime = currentTime
            // Example: 1 of 3 records gives 33.333…, so the bar gets 33 and the text gets "33.33".
            val percent = (progressedRecords * 100.0) / totalRecords
            try {
                withContext(Dispatchers.Main + exceptionHandler) {
                    if (fragment.activity == null || !fragment.isAdded) {
                        // This leaves only the main-thread block, and the caller's import
                        // continues.
                        return@withContext
                    }
                    val view = fragment.rootView
                    view.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = false
                    view.findViewById<ProgressBar>(R.id.progressBar).progress = percent.toInt()
                    view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView)
                        .visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text =
                        String.format(
                            view.context.getString(R.string.container_percent_string),
                            String.format("%.2f", percent)
                        )
                }
            } catch (e: Exception) {
            }
        }
    }
}
