/*
 * Runs the offline-data setup dialog, resuming from the state stored in
 * OfflineDataStateRepository. That state picks the step: refresh the button text, unzip and
 * import, import only, or dismiss. Downloads run on IO through DownloadExecutor, which checks the
 * volatile isCancelled flag through downloadExecutorCallback. The import counts the CSV lines and
 * splits them into four ranges, each handled by a CsvImportTask in its own GlobalScope coroutine.
 * Those tasks share this fragment's progress counters and csvImportProgressCallback.
 */
package ir.nordetor.application.view.main.offlinedata

import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.download.manager.DownloadExecutor
import ir.nordetor.application.logic.download.manager.DownloadRequest
import ir.nordetor.application.logic.download.manager.callback.DownloadCallback
import ir.nordetor.application.logic.download.manager.callback.DownloadExecutorCallback
import ir.nordetor.application.logic.download.manager.downloader.Downloader
import ir.nordetor.application.logic.download.manager.downloader.OkHttpDownloader
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.unzip
import ir.nordetor.application.view.base.BaseDialogFragment
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class DownloadOfflineDataSettingsDialogFragment :
    BaseDialogFragment(R.layout.fragment_settings_dialog_download_offline_data) {

    /**
     * Set by importCsvToDatabase from the CSV line count before any import task is launched.
     */
    internal var totalRecords: Int = 0

    @Volatile
    internal var progressedRecords: Int = 0

    @Volatile
    internal var isCancelled: Boolean = false

    /**
     * Must be set through registerCallback before anything reads it, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var callback: IDownloadOfflineDataDialogFragmentCallback

    private val downloadCallback: DownloadCallback = OfflineDataDownloadCallback(this)

    /**
     * Reports the download as alive only while isCancelled is false.
     */
    private val downloadExecutorCallback = object : DownloadExecutorCallback {
        override fun isAlive() = !isCancelled
    }

    override fun onInitViews(rootView: View) {
        // Back presses and outside touches cannot dismiss the dialog while work may be running; it
        // closes through its buttons or when the state is COMPLETED.
        isCancelable = false
        initWindow()
        // Reads the stored state on the main dispatcher; failures go to exceptionHandler instead
        // of crashing the coroutine.
        launch(Dispatchers.Main + exceptionHandler) {
            checkOfflineData()
        }

        rootView.findViewById<AppCompatImageButton>(R.id.cancelDownloadImageButton)
            .setOnClickListener(CancelOfflineDataClickListener(rootView, this, rootView))

        rootView.findViewById<MaterialButton>(R.id.downloadButton)
            .setOnClickListener(DownloadOfflineDataClickListener(rootView, this, rootView))

        rootView.findViewById<MaterialButton>(R.id.cancelButton)
            .setOnClickListener(CancelOrBackgroundClickListener(rootView, this))

    }

    private fun initWindow() {
        val screenSize: Point = activityContext.getScreenSize()
        // The dialog takes 80% of the chosen side, for example 1080 × 0.8 = 864 px when the chosen
        // side is 1080.
        val width =
            (if (activityContext.isDisplayPortrait()) screenSize.x else screenSize.y) * 0.8
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = width.toInt()
    }

    @MainThread
    suspend fun checkOfflineData() {
        // Because the state is persisted, reopening the dialog resumes the step where the previous
        // run stopped.
        when (this.getState()) {
            OfflineDataStateEnum.NOT_EXISTS, OfflineDataStateEnum.DOWNLOADING -> {
                // Starts on IO only to switch straight back to Main, where the button text is
                // refreshed for the current state.
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    withContext(Dispatchers.Main) {
                        OfflineDataButtonTextUpdater(rootView, this@DownloadOfflineDataSettingsDialogFragment, rootView)
                            .updateButtonText()
                    }
                }
            }
            OfflineDataStateEnum.DOWNLOADED -> {
                with(rootView) {
                    findViewById<RelativeLayout>(R.id.progressLayout).visibility =
                        RelativeLayout.VISIBLE
                    findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                        context.getString(R.string.installing_)
                    findViewById<ProgressBar>(R.id.progressBar).apply {
                        // The install step has no record count yet, so the bar spins
                        // indeterminately and the numeric progress text is hidden and cleared.
                        isIndeterminate = true
                    }
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                        AppCompatTextView.INVISIBLE
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
                }

                // A downloaded zip still needs extracting, so the full extract-and-import path
                // runs off the main thread.
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) { extractAndImportCsv() }
            }
            OfflineDataStateEnum.UNZIPPED -> {
                with(rootView) {
                    findViewById<RelativeLayout>(R.id.progressLayout).visibility =
                        RelativeLayout.VISIBLE
                    findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                        context.getString(R.string.installing_)
                    findViewById<ProgressBar>(R.id.progressBar).apply {
                        isIndeterminate = true
                    }
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                        AppCompatTextView.INVISIBLE
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text = ""
                }
                // The CSV already exists at this state, so only the database import is run.
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) { importCsvOnly() }
            }
            OfflineDataStateEnum.COMPLETED -> {
                dismiss()
            }
            else -> {}
        }
    }

    @MainThread
    fun download(downloadUrl: String, downloadPath: String) {
        // Clears any earlier cancel so the new executor does not stop at once.
        isCancelled = false
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            // Each request gets a fresh random id and a new OkHttpClient, so no connection state
            // is shared between download attempts.
            val request = DownloadRequest(generateRandomId()).apply {
                url(downloadUrl)
                destinationFilePath(downloadPath)
            }
            val downloader: Downloader = OkHttpDownloader.create(OkHttpClient.Builder().build())
            val executor =
                DownloadExecutor(downloader, request, downloadCallback, downloadExecutorCallback)
            executor.executeDownload()
        }
    }

    @WorkerThread
    internal suspend fun getState(): OfflineDataStateEnum {
        return OfflineDataStateRepository.getInstance(activityContext).getState()
    }

    @WorkerThread
    internal suspend fun setState(state: OfflineDataStateEnum) {
        OfflineDataStateRepository.getInstance(activityContext).setState(state)
    }

    @WorkerThread
    suspend fun extractCsv() {
        val zipFilePath = FileUtils.getDownloadFilePath(activityContext)
        // The zip is extracted into the CSV file and then deleted, and UNZIPPED is stored only
        // after both steps succeed. If unzip throws, the state stays as it was and the zip is
        // kept.
        val csvFile = FileUtils.createCsvFile(activityContext)

        File(zipFilePath).unzip(csvFile)
        FileUtils.deleteFile(zipFilePath)
        setState(OfflineDataStateEnum.UNZIPPED)
    }

    @WorkerThread
    suspend fun recordCount(csvFilePath: String): Int {
        // Every line is counted, a header line included, and an empty file gives 0.
        var count = 0
        val reader = BufferedReader(FileReader(csvFilePath))
        while (reader.readLineSuspending() != null) {
            count++
        }
        reader.closeSuspending()
        return count
    }

    /**
     * Each blocking readLine runs inside withContext(Dispatchers.IO), so the caller's dispatcher
     * is never blocked by file reads.
     */
    private suspend fun BufferedReader.readLineSuspending(): String? =
        withContext(Dispatchers.IO) { this@readLineSuspending.readLine() }

    private suspend fun BufferedReader.closeSuspending() =
        withContext(Dispatchers.IO) { this@closeSuspending.close() }

    @WorkerThread
    suspend fun importCsvToDatabase() {
        val csvFilePath = FileUtils.getCsvFilePath(activityContext)

        // The progress counter is reset before each import run, so a resumed import starts
        // counting from zero.
        progressedRecords = 0
        totalRecords = recordCount(csvFilePath)

        val appDatabase = AppDatabase.getInstance(activityContext)
        val personDao = appDatabase.personDao()

        val threadCount = 4
        // Integer division: with 1003 lines chunkSize is 250, giving ranges 0–250, 250–500 and
        // 500–750, and the last range is widened to 750–1003. With fewer than 4 lines chunkSize is
        // 0, so the first three ranges are empty and the last covers everything.
        val chunkSize = totalRecords / threadCount
        val batchSize = 100

        csvImportProgressCallback.onInitImport()

        repeat(threadCount) { threadIndex ->
            val startIndex = threadIndex * chunkSize
            var endIndex = (threadIndex + 1) * chunkSize
            endIndex = min(endIndex, totalRecords)

            // If this is the last thread, adjust the end index to include the remaining lines
            if (threadIndex == threadCount - 1) {
                // min caps the end at totalRecords, and then for the last range max raises it to
                // exactly totalRecords so the remainder lines are included.
                endIndex = maxOf(endIndex, totalRecords)
            }

            // This function returns as soon as the four coroutines are launched and does not wait
            // for any of them to finish.
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                CsvImportTask(this@DownloadOfflineDataSettingsDialogFragment, csvFilePath, startIndex, batchSize,
                    personDao, Ref.IntRef().apply { element = endIndex }, threadIndex, threadCount).importCsv()
            }
        }
    }

    /**
     * Created with the fragment, so it is ready before importCsvToDatabase calls onInitImport.
     */
    internal val csvImportProgressCallback: CsvImportProgressCallback = CsvImportProgressCallbackImpl(this)

    /**
     * Returns the same fragment so the call can be chained after newInstance.
     */
    fun registerCallback(callback: IDownloadOfflineDataDialogFragmentCallback): DownloadOfflineDataSettingsDialogFragment {
        this.callback = callback
        return this
    }

    interface CsvImportProgressCallback {
        /**
         * Callback method called when the import process is initialized.
         */
        suspend fun onInitImport()

        /**
         * Callback method called when an import progress update is available.
         * @param totalRecords The total number of records to import.
         * @param progressedRecords The number of records imported so far.
         */
        suspend fun onProgressImport(totalRecords: Int, progressedRecords: Int)
    }

    companion object {
        fun newInstance(): DownloadOfflineDataSettingsDialogFragment {
            // The arguments bundle is empty; the fragment needs no parameters.
            val args = Bundle()
            val frag = DownloadOfflineDataSettingsDialogFragment()
            frag.arguments = args
            return frag
        }

        /**
         * Lives in the companion, so the flag is shared across all dialog instances in the
         * process.
         */
        private var isWorking: Boolean = false

        internal fun setWorking(isWorking: Boolean) {
            this.isWorking = isWorking
        }

        @Suppress("unused")
        fun isWorking() = isWorking
    }
}
