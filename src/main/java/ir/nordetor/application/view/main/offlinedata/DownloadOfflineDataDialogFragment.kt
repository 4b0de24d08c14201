/*
 * Runs the download and install of the offline data as a dialog that resumes from whichever state
 * the repository holds when it opens. NOT_EXISTS or DOWNLOADING clears any partial file and, while
 * the companion's working flag is set, fetches a link from the web service and downloads it.
 * DOWNLOADED unzips the archive into the CSV file and imports it; UNZIPPED imports the CSV that is
 * already there; COMPLETED marks the data valid and closes the dialog. The CSV import splits the
 * lines among four coroutines that share the volatile counters and the worker counter declared
 * here, while the view work stays on the main thread.
 */
package ir.nordetor.application.view.main.offlinedata

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.download.manager.DownloadExecutor
import ir.nordetor.application.logic.download.manager.DownloadRequest
import ir.nordetor.application.logic.download.manager.callback.DownloadExecutorCallback
import ir.nordetor.application.logic.download.manager.downloader.OkHttpDownloader
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.OfflineDataStateEnum.COMPLETED
import ir.nordetor.application.model.pref.OfflineDataStateEnum.DOWNLOADED
import ir.nordetor.application.model.pref.OfflineDataStateEnum.DOWNLOADING
import ir.nordetor.application.model.pref.OfflineDataStateEnum.NOT_EXISTS
import ir.nordetor.application.model.pref.OfflineDataStateEnum.UNZIPPED
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.unzip
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * A dialog that cannot be dismissed by the user; it closes itself only once the state is
 * COMPLETED.
 */
class DownloadOfflineDataDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_download_offline_data) {

    /**
     * Throttled progress of the import; it touches views only on the main thread.
     */
    internal val csvImportProgressCallback: CsvImportProgressCallback = ImportProgressReporter(this)

    /**
     * Host listener; it is told of success only after dismiss(), and a null value means nobody is
     * told.
     */
    internal var callback: IDownloadOfflineDataDialogFragmentCallback? = null
    /**
     * Line count of the CSV, set by recordCount at the start of each import and used to split the
     * chunks.
     */
    internal var totalRecords: Int = 0
    /**
     * Read by downloadExecutorCallback.isAlive, so setting it to true tells the running download
     * to stop; download() clears it before each start.
     */
    @Volatile
    internal var isCancelled: Boolean = false

    /**
     * Set back to 0 at the start of every import, so counts from an earlier run do not carry over.
     */
    @Volatile
    internal var progressedRecords: Int = 0

    /**
     * Counts the import workers that have ended; the last one to end finishes the import.
     */
    internal val finishedWorkers = AtomicInteger()

    override fun onInitViews(rootView: View) {
        // Back presses and touches outside do not close the dialog, so the state flow cannot be
        // left halfway.
        isCancelable = false

        initWindow()

        // Runs on Main because the DOWNLOADED and UNZIPPED branches change views before they move
        // work to IO.
        launch(Dispatchers.Main + exceptionHandler) {
            checkOfflineData()
        }

        rootView.findViewById<AppCompatImageButton>(R.id.cancelDownloadImageButton)
            .setOnClickListener(CancelCloseClickListener(rootView, this))

        rootView.findViewById<MaterialButton>(R.id.downloadButton)
            .setOnClickListener(CancelBackgroundClickListener(rootView, this))

        rootView.findViewById<MaterialButton>(R.id.cancelButton)
            .setOnClickListener(CancelOrExitClickListener(rootView, this))
    }

    private fun initWindow() {
        val size = getScreenSize(activityContext)
        // The x value is used in portrait and the y value otherwise; for example x = 1080 in
        // portrait gives a content width of (1080 * 0.8).toInt() = 864 px.
        val screenSize = if (isDisplayPortrait(activityContext)) size.x else size.y

        val contentLayout = rootView.findViewById<LinearLayout>(R.id.contentLayout)

        contentLayout.layoutParams.width = (screenSize * 0.8).toInt()
    }

    /**
     * Persisted state, so a dialog that opens later picks up where the last one stopped.
     */
    internal suspend fun getState(): OfflineDataStateEnum {
        return OfflineDataStateRepository.getInstance(activityContext).getState()
    }

    internal suspend fun setState(offlineDataStateEnum: OfflineDataStateEnum) {
        return OfflineDataStateRepository.getInstance(activityContext).setState(offlineDataStateEnum)
    }

    internal suspend fun checkOfflineData() {
        when (getState()) {
            // Finding DOWNLOADING here means an earlier download never reached its end. The
            // partial file is deleted and the state reset; once the download button has been
            // pressed (working), the server's link is fetched and the download starts over.
            NOT_EXISTS, DOWNLOADING -> {
                // The file and network work runs on IO, leaving the main thread that
                // checkOfflineData was called on.
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    setState(NOT_EXISTS)
                    FileUtils.deleteFile(FileUtils.getDownloadFilePath(activityContext))
                    // The link is fetched only while the shared working flag is set; otherwise the
                    // dialog waits with the reset state.
                    if (isWorking()) loadOfflineDataState()
                }
            }

            DOWNLOADED -> {
                rootView.apply {
                    findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE

                    findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                        context.getString(R.string.installing_)

                    findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true

                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                        View.INVISIBLE
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
                }

                // Both steps read and write files, so they run on IO after the views have switched
                // to an indeterminate "installing" look.
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    extractAndImportCsv()
                }
            }

            UNZIPPED -> {
                rootView.apply {
                    findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE

                    findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                        context.getString(R.string.installing_)

                    findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true

                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                        View.INVISIBLE
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
                }

                // The archive is already gone at this point, so only the import is run.
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    importOfflineCsv()
                }
            }

            // The end state: the data is marked valid and the host told.
            COMPLETED -> {
                PreferenceManager.getInstance(activityContext).isOfflineDataValid = true
                // The dialog closes before the host is told, so the host sees no open dialog when
                // it reacts.
                dismiss()
                callback?.onOfflineDataImportedSuccessfully()
            }

            else -> {
            }
        }
    }

    private suspend fun loadOfflineDataState() {

        val preferenceManager = PreferenceManager.getInstance(activityContext)
        // Called from an IO coroutine, so this network call stays off the main thread.
        val response = WebServiceManager.offlineData(accessToken = preferenceManager.accessToken)

        when (response.status) {
            Status.SUCCESS -> {
                // دریافت لینک فایل افلاین دیتا و شروع دانلود
                response.data?.result?.downloadUrl?.let { url ->
                    download(url, FileUtils.createDownloadFile(activityContext))
                }
            }

            Status.ERROR -> {

                // The toast and the button changes touch views, so they switch from IO to Main.
                withContext(Dispatchers.Main) {

                    showToast(response.message)

                    // Turning the download button back on lets the user try again after the error.
                    rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true

                    // The cancel button is unselected and relabelled as the close-app action with
                    // a red background, offering exit as the other choice.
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

            // EMPTY and LOADING leave the dialog untouched.
            Status.EMPTY -> {}
            Status.LOADING -> {}
        }
    }

    private fun download(
        downloadUrl: String,
        downloadPath: String,
    ) {
        // Cleared before the coroutine starts so isAlive reports true for this new download.
        isCancelled = false
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            // Each download gets a fresh random id, and a new OkHttp client is built for each
            // call.
            val downloadRequest = DownloadRequest(generateRandomId())
            downloadRequest.url(downloadUrl)
            downloadRequest.destinationFilePath(downloadPath)
            DownloadExecutor(
                OkHttpDownloader.create(
                    OkHttpClient.Builder().build()
                ),
                downloadRequest,
                DownloadStatusCallback(this@DownloadOfflineDataDialogFragment),
                downloadExecutorCallback
            ).executeDownload()
        }
    }

    internal suspend fun extractCsv() {
        val downloadFilePath = FileUtils.getDownloadFilePath(activityContext)
        val csvFilePath = FileUtils.createCsvFile(activityContext)

        // The archive is unpacked into the new CSV path and then deleted, so only the CSV stays on
        // disk.
        File(downloadFilePath).unzip(csvFilePath)

        FileUtils.deleteFile(downloadFilePath)

        // The state moves to UNZIPPED only after extraction and deletion, so an open that finds
        // UNZIPPED goes straight to the import.
        setState(UNZIPPED)
    }

    private suspend fun extractAndImportCsv() {
        extractCsv()
        importCsvToDatabase()
    }

    private suspend fun importOfflineCsv() {
        importCsvToDatabase()
    }

    /**
     * The executor asks this callback whether to keep going; it answers false once isCancelled is
     * set.
     */
    private val downloadExecutorCallback: DownloadExecutorCallback =
        object : DownloadExecutorCallback {
            override fun isAlive(): Boolean {
                return !isCancelled
            }
        }

    /**
     * Counts every line of the file, so an empty file gives 0 and every chunk range is then 0 to
     * 0.
     */
    private suspend fun recordCount(csvFilePath: String): Int {
        var count = 0
        val reader = BufferedReader(FileReader(csvFilePath))
        while (reader.readLineSuspending() != null) {
            count++
        }
        reader.closeSuspending()
        return count
    }

    /**
     * Closes the reader on the IO dispatcher, whichever context the caller is on.
     */
    private suspend fun BufferedReader.closeSuspending() = withContext(Dispatchers.IO) {
        close() // بستن BufferedReader
    }

    internal suspend fun importCsvToDatabase() {
        val offlineDataFile = FileUtils.getCsvFilePath(activityContext)

        progressedRecords = 0
        // Reset before any worker starts, so counting ends from earlier imports are not mixed in.
        finishedWorkers.set(0)
        totalRecords = recordCount(offlineDataFile)

        val personDao = AppDatabase.getInstance(activityContext).personDao()

        val chunkCount = 4
        // Integer division; with 10 lines each chunk gets 2, and the last chunk widens to cover
        // the remainder.
        val recordsPerChunk = totalRecords / chunkCount

        // Called once, before any worker is started.
        csvImportProgressCallback.onInitImport()

        // The records are split into chunks that are imported in parallel; the last chunk takes the remainder
        repeat(chunkCount) { chunkIndex ->
            val startChunk = chunkIndex * recordsPerChunk
            // With 10 lines the chunks are 0–2, 2–4, 4–6 and 6–8; the last one then becomes 6–10.
            // With 3 lines recordsPerChunk is 0, so the first three chunks are empty and the last
            // covers 0–3.
            val endChunk = minOf(startChunk + recordsPerChunk, totalRecords)
            // A separate IntRef is made for each chunk, so each worker holds its own end value.
            val finalEndChunk = Ref.IntRef()
            finalEndChunk.element = if (chunkIndex == chunkCount - 1) {
                // endChunk is never past totalRecords, so for the last chunk this always gives
                // totalRecords.
                maxOf(endChunk, totalRecords)
            } else {
                endChunk
            }

            // Each chunk runs in its own IO coroutine; this method returns before any of them
            // finish, and each is given a batch size of 100.
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                importCsvLines(
                    offlineDataFile, startChunk, 100, personDao, finalEndChunk, chunkIndex,
                    chunkCount
                )
            }
        }
    }

    /**
     * Import progress hooks, both suspending so the implementation can switch threads before
     * touching views.
     */
    interface CsvImportProgressCallback {
        suspend fun onInitImport()
        suspend fun onProgressImport(totalRecords: Int, progressedRecords: Int)
    }

    companion object {
        /**
         * Held in the companion, so every instance of the dialog shares one value; it decides
         * whether checkOfflineData fetches the link.
         */
        private var working = false

        internal fun setWorking(working: Boolean) {
            Companion.working = working
        }

        fun isWorking(): Boolean {
            return working
        }

        /**
         * The arguments bundle is empty; the dialog reads its starting point from the stored
         * state, not from arguments.
         */
        fun newInstance(): DownloadOfflineDataDialogFragment {
            val args = Bundle()
            val fragment = DownloadOfflineDataDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns the same fragment so the call can be chained after newInstance().
     */
    fun registerCallback(callback: IDownloadOfflineDataDialogFragmentCallback): DownloadOfflineDataDialogFragment {
        this.callback = callback
        return this
    }
}
