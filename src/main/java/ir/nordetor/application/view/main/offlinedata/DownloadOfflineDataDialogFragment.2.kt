package ir.nordetor.application.view.main.offlinedata

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.download.manager.DownloadExecutor
import ir.nordetor.application.logic.download.manager.DownloadRequest
import ir.nordetor.application.logic.download.manager.callback.DownloadCallback
import ir.nordetor.application.logic.download.manager.callback.DownloadExecutorCallback
import ir.nordetor.application.logic.download.manager.downloader.OkHttpDownloader
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.OfflineDataStateEnum.COMPLETED
import ir.nordetor.application.model.pref.OfflineDataStateEnum.DOWNLOADED
import ir.nordetor.application.model.pref.OfflineDataStateEnum.DOWNLOADING
import ir.nordetor.application.model.pref.OfflineDataStateEnum.NOT_EXISTS
import ir.nordetor.application.model.pref.OfflineDataStateEnum.UNZIPPED
import ir.nordetor.application.model.pref.PreferenceManager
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class DownloadOfflineDataDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_download_offline_data) {

    /**
     * These callbacks are invoked from IO coroutines, so views are touched only inside
     * withContext(Dispatchers.Main).
     */
    private val csvImportProgressCallback = object : CsvImportProgressCallback {
        override suspend fun onInitImport() {
            withContext(Dispatchers.Main) {
                val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
                progressBar.max = 100
                progressBar.progress = 0
            }
        }

        override suspend fun onProgressImport(totalRecords: Int, progressedRecords: Int) {
            withContext(Dispatchers.Main) {
                val downloadProgressTextView =
                    rootView.findViewById<AppCompatTextView>(R.id.downloadProgressTextView)
                downloadProgressTextView.text =
                    "$progressedRecords (${(progressedRecords.toDouble() / totalRecords * 100).toInt()}%)"
                val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
                progressBar.progress = (progressedRecords.toDouble() / totalRecords * 100).toInt()
            }
        }
    }

    private var callback: IDownloadOfflineDataDialogFragmentCallback? = null
    private var totalRecords: Int = 0
    private var isCancelled: Boolean = false

    /**
     * Written by all four chunk coroutines and read to compute import progress.
     */
    @Volatile
    private var progressedRecords: Int = 0

    override fun onInitViews(rootView: View) {
        // Back press and outside taps do not close the dialog. Only the cancel button or reaching
        // COMPLETED dismisses it.
        isCancelable = false

        initWindow()

        launch(Dispatchers.Main + exceptionHandler) {
            checkOfflineData()
        }

        rootView.findViewById<AppCompatImageButton>(R.id.cancelDownloadImageButton).setOnClickListener {
            isCancelled = true
            rootView.findViewById<AppCompatImageButton>(R.id.cancelDownloadImageButton).isEnabled =
                false
        }

        rootView.findViewById<MaterialButton>(R.id.downloadButton).setOnClickListener {
            download(
                TestUrl,
                FileUtils.getDownloadFilePath(activityContext)
            )
        }

        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            isCancelled = true
            dismiss()
        }
    }

    private fun initWindow() {
        val size = getScreenSize(activityContext)
        // In portrait the width is the shorter side, and in landscape the height is. Taking the
        // shorter side keeps the dialog the same width in both orientations, e.g. 1080 px gives
        // 864 px.
        val screenSize = if (isDisplayPortrait(activityContext)) size.x else size.y

        val contentLayout = rootView.findViewById<LinearLayout>(R.id.contentLayout)

        contentLayout.layoutParams.width = (screenSize * 0.8).toInt()
    }

    private suspend fun getState(): OfflineDataStateEnum {
        return OfflineDataStateRepository.getInstance(activityContext).getState()
    }

    private suspend fun setState(offlineDataStateEnum: OfflineDataStateEnum) {
        return OfflineDataStateRepository.getInstance(activityContext).setState(offlineDataStateEnum)
    }

    private suspend fun checkOfflineData() {
        when (getState()) {
            // Finding DOWNLOADING here means an earlier download never reached onFinish. The
            // partial file is deleted and the state reset, so the user starts over with the
            // download button.
            NOT_EXISTS, DOWNLOADING -> {
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    setState(NOT_EXISTS)
                    FileUtils.deleteFile(FileUtils.getDownloadFilePath(activityContext))
                }
            }

            // DOWNLOADED resumes at the unzip step and UNZIPPED skips straight to import. Each
            // step stores its state only after it succeeds, so reopening the dialog continues from
            // the last finished step.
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

                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    extractCsv()
                    importCsvToDatabase()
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

                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    importCsvToDatabase()
                }
            }

            // This is the end state, reached again from the import coroutine once the last chunk
            // has stored COMPLETED.
            COMPLETED -> {
                PreferenceManager.getInstance(activityContext).isOfflineDataValid = true
                dismiss()
            }

            else -> {
            }
        }
    }

    private fun download(
        downloadUrl: String,
        downloadPath: String,
    ) {
        // Reset so that a download started after a cancel is not reported as not alive from the
        // start.
        isCancelled = false
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val downloadRequest = DownloadRequest(generateRandomId())
            downloadRequest.url(downloadUrl)
            downloadRequest.destinationFilePath(downloadPath)
            DownloadExecutor(
                OkHttpDownloader.create(
                    OkHttpClient.Builder().build()
                ),
                downloadRequest,
                downloadCallback,
                downloadExecutorCallback
            ).executeDownload()
        }
    }

    private suspend fun extractCsv() {
        val downloadFilePath = FileUtils.getDownloadFilePath(activityContext)
        val csvFilePath = FileUtils.createCsvFile(activityContext)

        File(downloadFilePath).unzip(csvFilePath)

        // The archive is deleted only after unzip returns, and UNZIPPED is stored last. An
        // interruption before that leaves DOWNLOADED, so the next run unzips again from the kept
        // archive.
        FileUtils.deleteFile(downloadFilePath)

        setState(UNZIPPED)
    }

    private val downloadExecutorCallback: DownloadExecutorCallback =
        object : DownloadExecutorCallback {
            // The executor is given this to learn whether to continue. The cancel buttons only set
            // isCancelled.
            override fun isAlive(): Boolean {
                return !isCancelled
            }
        }

    private val downloadCallback: DownloadCallback = object : DownloadCallback {
        override fun onStart(downloadRequest: DownloadRequest) {
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                setState(DOWNLOADING)
            }

            rootView.apply {
                findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE

                findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                    context.getString(R.string.downloading)

                findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = false

                // The bar counts in KB, and totalSize must be known when onStart runs. For
                // example, 5242880 bytes gives a max of 5120.
                findViewById<ProgressBar>(R.id.progressBar).max =
                    downloadRequest.totalSize!!.toInt() / 1024

                findViewById<AppCompatTextView>(R.id.downloadProgressTextView).visibility =
                    View.VISIBLE

                findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text =
                    "0KB (0%)"
            }
        }

        override fun onProgress(downloadRequest: DownloadRequest) {
            rootView.apply {
                // progress*100 is a multiple of 30 exactly when progress is a multiple of 3, so
                // the view is updated at bar values 0, 3, 6 and so on.
                if ((findViewById<ProgressBar>(R.id.progressBar).progress * 100) % 30 == 0) {
                    findViewById<ProgressBar>(R.id.progressBar).progress =
                        downloadRequest.totalBytes.toInt() / 1024

                    // For example, 2621440 of 5242880 bytes shows "2560KB (50%)".
                    findViewById<AppCompatTextView>(R.id.downloadProgressTextView).text =
                        "${downloadRequest.totalBytes / 1024}KB (${((downloadRequest.totalBytes.toDouble() / downloadRequest.totalSize!!.toDouble()) * 100).toInt()}%)"
                }
            }
        }

        override fun onError(exception: Exception) {
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                setState(NOT_EXISTS)
                FileUtils.deleteFile(FileUtils.getDownloadFilePath(activityContext))
            }
        }

        override fun onFinish(downloadRequest: DownloadRequest) {
            launch(Dispatchers.Main + exceptionHandler) {
                setState(DOWNLOADED)
                // With DOWNLOADED stored, this call takes the DOWNLOADED branch and starts unzip
                // and import.
                checkOfflineData()
            }
        }

    }

    /**
     * Counts lines, not parsed records. The chunk ranges in importCsvToDatabase index the same
     * lines.
     */
    private suspend fun recordCount(csvFilePath: String): Int {
        var count = 0
        val reader = BufferedReader(FileReader(csvFilePath))
        while (readLineSuspending(reader) != null) {
            count++
        }
        closeSuspending(reader)
        return count
    }

    /**
     * Each line is read on Dispatchers.IO, so the caller may run on any dispatcher.
     */
    private suspend fun readLineSuspending(reader: BufferedReader): String? {
        return withContext(Dispatchers.IO) {
            reader.readLine()
        }
    }

    private suspend fun closeSuspending(reader: BufferedReader) {
        withContext(Dispatchers.IO) {
            reader.close()
        }
    }

    private suspend fun importCsvToDatabase() {
        val offlineDataFile = FileUtils.getCsvFilePath(activityContext)

        progressedRecords = 0
        // Reset before counting so a repeated import starts its progress from zero.
        totalRecords = recordCount(offlineDataFile)

        val personDao = AppDatabase.getInstance(activityContext).personDao()

        val chunkCount = 4
        val recordsPerChunk = totalRecords / chunkCount

        csvImportProgressCallback.onInitImport()

        val maxProgress = 100

        // The records are split into chunks that are imported in parallel; the last chunk takes the remainder
        repeat(chunkCount) { chunkIndex ->
            val startChunk = chunkIndex * recordsPerChunk
            val endChunk = minOf(startChunk + recordsPerChunk, totalRecords)
            // For the last chunk the end is raised to totalRecords, so the remainder left by the
            // integer division lands there. With 10 lines and 4 chunks, recordsPerChunk is 2 and
            // the ranges are [0,2), [2,4), [4,6) and [6,10). With fewer than 4 lines,
            // recordsPerChunk is 0, and the last chunk takes every line.
            val finalEndChunk = if (chunkIndex == chunkCount - 1) {
                maxOf(endChunk, totalRecords)
            } else {
                endChunk
            }

            with(GlobalScope) {
                launch(Dispatchers.IO + exceptionHandler) {
                    // Each chunk opens its own reader and scans the whole file from the first
                    // line. It skips lines outside its range, so count is a line index shared by
                    // all chunks.
                    val reader = BufferedReader(FileReader(offlineDataFile))
                    var line: String?
                    var count = 0

                    while (readLineSuspending(reader).also { line = it } != null) {
                        if (count in startChunk until finalEndChunk) {
                            line?.let { currentLine ->
                                val splitLine = currentLine.split(",")

                                // Each line needs at least six comma-separated fields and a
                                // numeric first field. Otherwise the index access or toLong
                                // throws, and the coroutine ends through exceptionHandler.
                                val id = splitLine[0].toLong()
                                val nationalCode = splitLine[1]
                                val firstName = splitLine[2]
                                val lastName = splitLine[3]
                                val fatherName = splitLine[4]
                                val birthDate = splitLine[5]

                                personDao.insert(
                                    PersonEntity(
                                        id,
                                        nationalCode,
                                        firstName,
                                        lastName,
                                        fatherName,
                                        birthDate
                                    )
                                )

                                progressedRecords++

                                val progress = ((progressedRecords.toDouble() / totalRecords) * 100)

                                // Reports only when the whole-number percent is a multiple of 30
                                // (0, 30, 60, 90), to limit main-thread switches.
                                if (progress.toInt() % 30 == 0) {
                                    csvImportProgressCallback.onProgressImport(
                                        maxProgress,
                                        progressedRecords
                                    )
                                }
                            }
                        }
                        count++
                    }
                    closeSuspending(reader)

                    // The last chunk reads up to the end of the file and finishes the import
                    if (chunkIndex == chunkCount - 1) {
                        setState(COMPLETED)

                        withContext(Dispatchers.Main) {
                            checkOfflineData()
                        }
                    }
                }
            }
        }
    }

    interface CsvImportProgressCallback {
        suspend fun onInitImport()
        suspend fun onProgressImport(totalRecords: Int, progressedRecords: Int)
    }

    companion object {
        private var working = false

        internal fun setWorking(working: Boolean) {
            Companion.working = working
        }

        fun isWorking(): Boolean {
            return working
        }

        fun newInstance(): DownloadOfflineDataDialogFragment {
            // No arguments are passed. The bundle is set empty.
            val args = Bundle()
            val fragment = DownloadOfflineDataDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns this so it can be chained after newInstance().
     */
    fun registerCallback(callback: IDownloadOfflineDataDialogFragmentCallback): DownloadOfflineDataDialogFragment {
        this.callback = callback
        return this
    }
}
