/*
 * Drives the offline-data dialog's progress views from download events and, once the file is
 * saved, starts unpacking and importing it. Before touching rootView, each view update checks that
 * the fragment still has an activity and is attached. On start and on success the bar turns
 * indeterminate with a "pending" or "installing" label. Progress shows byte sizes and a percent.
 * Failure re-enables the download button and hides the progress layout 200 ms later. On success a
 * GlobalScope coroutine on the IO dispatcher calls setState(DOWNLOADED), extractCsv and
 * importCsvToDatabase in that order, whether or not the dialog is still attached.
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

/**
 * Views are looked up again from the fragment's rootView on every event instead of being cached
 * here.
 */
class DownloadStatusCallback(private val fragment: DownloadOfflineDataDialogFragment): DownloadCallback {
    override fun onStart(downloadId: String, totalBytes: Long) {
        try {
            // Returning early keeps view and string lookups away from a dialog that has lost its
            // activity or been removed.
            if (fragment.activity == null || !fragment.isAdded) {
                return
            }
            val view = fragment.rootView
            view.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                view.context.getString(R.string.pending_)
            // The bar is indeterminate because no bytes have been counted yet, and the percent
            // text is hidden and blanked so no leftover value shows.
            view.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
            view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                View.INVISIBLE
            view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
        } catch (e: Exception) {
        }
    }

    override fun onProgress(downloadId: String, bytesWritten: Long, totalBytes: Long) {
        // The percent is computed in Double and then truncated: 512 of 2048 bytes gives 25.0, so
        // 25, and 1 of 3 gives 33.33, so 33.
        val percent = ((bytesWritten * 100.0) / totalBytes).toInt()
        try {
            if (fragment.activity == null || !fragment.isAdded) {
                return
            }
            val view = fragment.rootView
            view.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
            // Written and total sizes are formatted by TextUtils.formatFileSize and filled into
            // the container_volume_progress template.
            view.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                String.format(
                    Locale.getDefault(),
                    fragment.getString(R.string.container_volume_progress),
                    TextUtils.formatFileSize(view.context, bytesWritten),
                    TextUtils.formatFileSize(view.context, totalBytes)
                )
            // The bar switches back to determinate so the percent set next is actually drawn.
            view.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = false
            view.findViewById<ProgressBar>(R.id.progressBar).progress = percent
            view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = String.format(
                view.context.getString(R.string.container_percent),
                percent
            )
        } catch (e: Exception) {
        }
    }

    override fun onSuccess(downloadId: String, filePath: String) {
        try {
            // Only the view updates need the fragment attached; the extract and import below also
            // run after the dialog went to the background.
            if (fragment.activity != null && fragment.isAdded) {
                val view = fragment.rootView
                view.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                    view.context.getString(R.string.installing_)
                view.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
                view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                    View.INVISIBLE
                view.findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
            }
        } catch (e: Exception) {
        }
        // Because GlobalScope is not bound to the fragment's lifecycle, this keeps running after
        // the dialog is dismissed. Each call starts only after the previous one returns.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            fragment.setState(OfflineDataStateEnum.DOWNLOADED)
            fragment.extractCsv()
            fragment.importCsvToDatabase()
        }
    }

    /**
     * A retry leaves the views as they are.
     */
    override fun onRetry(downloadId: String) {}

    override fun onFailure(downloadId: String, statusCode: Int, errMsg: String) {
        try {
            if (fragment.activity == null || !fragment.isAdded) {
                return
            }
            val view = fragment.rootView
            // Re-enabling the download button lets the user start again, and the cancel button is
            // unselected and relabelled with the action_close_app string.
            view.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true
            view.findViewById<MaterialButton>(R.id.cancelButton).isSelected = false
            view.findViewById<MaterialButton>(R.id.cancelButton).text =
                fragment.getString(R.string.action_close_app)
            // Hiding the layout is posted on the view with a 200 ms delay rather than done at
            // once.
            view.postDelayed({
                view.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
            }, 200)
        } catch (e: Exception) {
        }
    }
}
