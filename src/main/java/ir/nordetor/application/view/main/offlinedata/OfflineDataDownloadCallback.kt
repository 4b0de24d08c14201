/*
 * Mirrors the offline-data download lifecycle in the dialog fragment's views, then starts the
 * install work. `onStart` and `onSuccess` put the bar into indeterminate mode with a state label.
 * `onProgress` shows byte sizes and an integer percent, and `onFailure` restores the buttons.
 * Every view change runs only while the fragment has an activity and is added, and exceptions
 * there are swallowed. After success, a background coroutine runs three steps in order: mark the
 * state `DOWNLOADED`, extract the CSV, then import it into the database.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.download.manager.callback.DownloadCallback
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.TextUtils

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OfflineDataDownloadCallback(private val fragment: DownloadOfflineDataSettingsDialogFragment) :
    DownloadCallback {
    /**
     * Starts in an indeterminate "pending" state because no bytes have arrived yet. The percent
     * label is emptied and made INVISIBLE rather than GONE, so the layout keeps its space.
     */
    override fun onStart(downloadId: String, totalBytes: Long) {
        try {
            if (fragment.activity != null && fragment.isAdded) {
                fragment.rootView.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                    fragment.rootView.context.getString(R.string.pending_)
                fragment.rootView.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                    View.INVISIBLE
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
            }
        } catch (e: Exception) {
        }
    }

    override fun onProgress(downloadId: String, bytesWritten: Long, totalBytes: Long) {
        // Truncating integer percent; for example, 512000 of 2048000 bytes gives 25, and 99.9%
        // shows as 99.
        val progress = (bytesWritten.toDouble() * 100 / totalBytes.toDouble()).toInt()

        try {
            if (fragment.activity != null && fragment.isAdded) {
                val context = fragment.rootView.context

                fragment.rootView.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
                // Fills the volume template with the written and total sizes, each formatted by
                // `TextUtils.formatFileSize`, using the default locale.
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                    String.format(
                        Locale.getDefault(),
                        fragment.getString(R.string.container_volume_progress),
                        TextUtils.formatFileSize(context, bytesWritten),
                        TextUtils.formatFileSize(context, totalBytes)
                    )
                fragment.rootView.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = false
                fragment.rootView.findViewById<ProgressBar>(R.id.progressBar).progress = progress
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                    View.VISIBLE
                // The percent template is filled through Kotlin's `String.format` extension, which
                // uses the default locale.
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text =
                    context.getString(R.string.container_percent).format(progress)
            }
        } catch (e: Exception) {
        }
    }

    override fun onSuccess(downloadId: String, filePath: String) {
        try {
            if (fragment.activity != null && fragment.isAdded) {
                fragment.rootView.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                    fragment.rootView.context.getString(R.string.installing_)
                // The bar goes back to indeterminate because extraction and import report no byte
                // progress of their own. CSV import progress is drawn separately by
                // `CsvImportProgressCallbackImpl`.
                fragment.rootView.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                    View.INVISIBLE
                fragment.rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
            }
        } catch (e: Exception) {
        }
        // Launched outside the try block and the attachment check, so it runs even if the fragment
        // is detached. It runs on `GlobalScope`, so the fragment's lifecycle does not cancel it.
        // The three calls run sequentially on the IO dispatcher, and failures go to
        // `exceptionHandler`.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            fragment.setState(OfflineDataStateEnum.DOWNLOADED)

            fragment.extractCsv()
            fragment.importCsvToDatabase()
        }
    }

    override fun onFailure(downloadId: String, statusCode: Int, errMsg: String) {
        try {
            if (fragment.activity != null && fragment.isAdded) {
                val view = fragment.rootView
                // The download button is re-enabled and the cancel button is deselected and
                // relabeled, so the user can start the download again or close.
                view.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true
                view.findViewById<MaterialButton>(R.id.cancelButton).isSelected = false
                view.findViewById<MaterialButton>(R.id.cancelButton).text =
                    fragment.getString(R.string.action_close_app)
                // The progress layout is hidden 200 ms later through the view's message queue. The
                // attachment check is not repeated when that delayed action runs.
                view.postDelayed({
                    view.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE

                }, 200)
            }
        } catch (e: Exception) {
        }
    }

    override fun onRetry(downloadId: String) {

    }
}
