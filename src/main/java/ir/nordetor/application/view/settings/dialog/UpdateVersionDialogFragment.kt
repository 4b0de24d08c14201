/*
 * Runs an update dialog: on setup it sizes the content, wires the update, cancel-download and
 * cancel buttons, and starts runUpdateCheck on the IO dispatcher. download runs a DownloadExecutor
 * in GlobalScope with two callbacks held as fields. downloadCallback writes progress into the
 * dialog, and on success re-enables the buttons and opens the file with the package installer.
 * executorCallback reports the dialog alive until onDestroy sets isCancelled. Every callback that
 * touches views first checks isAdded, since the GlobalScope download can outlive the dialog.
 */
package ir.nordetor.application.view.settings.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.download.manager.DownloadExecutor
import ir.nordetor.application.logic.download.manager.DownloadRequest
import ir.nordetor.application.logic.download.manager.callback.DownloadCallback
import ir.nordetor.application.logic.download.manager.callback.DownloadExecutorCallback
import ir.nordetor.application.logic.download.manager.downloader.OkHttpDownloader
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.TextUtils
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.toPermittedFileUri
import ir.nordetor.application.view.base.BaseDialogFragment
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Asks the server for the newest version (runUpdateCheck); update downloads the new package and
 * hands it to the installer. A version the server no longer accepts leaves only update or exit.
 */
class UpdateVersionDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_update_version) {

    @Volatile
    var isCancelled: Boolean = false
    var downloadUrl: String? = null

    override fun onInitViews(rootView: View) {
        // A missing arguments bundle counts as a non-mandatory version; newInstance always
        // supplies one.
        val isMandatoryVersion = arguments?.getBoolean(ARG_MANDATORY) ?: false
        initWindow()
        rootView.findViewById<MaterialButton>(R.id.updateButton)
            .setOnClickListener(StartDownloadClickListener(rootView, this, isMandatoryVersion))
        rootView.findViewById<AppCompatImageButton>(R.id.cancelDownloadImageButton)
            .setOnClickListener(CancelDownloadClickListener(rootView, this, isMandatoryVersion))
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
        // The update check runs off the main thread, and its errors go to exceptionHandler.
        launch(Dispatchers.IO + exceptionHandler) { runUpdateCheck() }
    }

    private fun initWindow() {
        val size = activityContext.getScreenSize()
        // Portrait takes size.x, otherwise size.y; 80% of it, truncated, becomes the content
        // width, e.g. 720 gives 576.
        val width = if (activityContext.isDisplayPortrait()) size.x else size.y
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            (width * 0.8).toInt()
    }

    /**
     * Started in GlobalScope rather than a lifecycle scope, so leaving the screen does not cancel
     * the coroutine; stopping the download is left to executorCallback.isAlive, which turns false
     * after onDestroy.
     */
    fun download(url: String, filePath: String) {
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            // Each request gets a fresh random id; the callbacks receive it as downloadId but do
            // not use it.
            val request = DownloadRequest(generateRandomId())
            request.url(url)
            request.destinationFilePath(filePath)
            // A new OkHttpClient is built for each download, and the executor is handed both
            // callbacks.
            DownloadExecutor(
                OkHttpDownloader.create(OkHttpClient.Builder().build()), request, downloadCallback,
                executorCallback
            ).executeDownload()
        }
    }

    override fun onDestroy() {
        // Set before super.onDestroy, so isAlive is already false while the fragment tears down.
        isCancelled = true
        super.onDestroy()
    }

    private val executorCallback = object : DownloadExecutorCallback {
        override fun isAlive() = !isCancelled
    }

    private val downloadCallback = object : DownloadCallback {
        override fun onStart(downloadId: String, totalBytes: Long) = Unit

        override fun onProgress(downloadId: String, bytesWritten: Long, totalBytes: Long) {
            // Progress can arrive after the dialog is detached, and getString and activityContext
            // need it attached.
            if (!isAdded) return
            // Fills the progress format with the written size and then the total, each formatted
            // by TextUtils.
            rootView.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                String.format(
                    Locale.getDefault(), getString(R.string.container_volume_progress),
                    TextUtils.formatFileSize(activityContext, bytesWritten),
                    TextUtils.formatFileSize(activityContext, totalBytes)
                )
        }

        override fun onSuccess(downloadId: String, filePath: String) {
            if (!isAdded) return
            // Hiding the progress is posted to the root view's queue, while the buttons are
            // re-enabled right away.
            rootView.post(HideProgressRunnable(rootView))
            rootView.findViewById<MaterialButton>(R.id.updateButton).isEnabled = true
            rootView.findViewById<MaterialButton>(R.id.cancelButton).isEnabled = true
            // ACTION_VIEW with the package-archive MIME type lets the installer handle the file,
            // and the read grant lets it open the URI that toPermittedFileUri returns.
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(
                        File(filePath).toPermittedFileUri(activityContext),
                        "application/vnd.android.package-archive"
                    )
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        }

        override fun onRetry(downloadId: String) = Unit

        override fun onFailure(downloadId: String, statusCode: Int, errMsg: String) {
            if (!isAdded) return
            // The error text is shown as is; unlike onSuccess, nothing is opened, and the buttons
            // come back so the user can try again.
            showToast(errMsg)
            rootView.post(HideProgressRunnable(rootView))
            rootView.findViewById<MaterialButton>(R.id.updateButton).isEnabled = true
            rootView.findViewById<MaterialButton>(R.id.cancelButton).isEnabled = true
        }
    }

    companion object {
        /**
         * Key shared by newInstance, which writes it, and onInitViews, which reads it.
         */
        private const val ARG_MANDATORY = "isMandatoryVersion"

        fun newInstance(isMandatoryVersion: Boolean = false) = UpdateVersionDialogFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_MANDATORY, isMandatoryVersion) }
        }
    }
}
