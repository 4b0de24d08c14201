package ir.nordetor.application.view.main.offlinedata

import ir.nordetor.application.logic.notification.NotificationManager
import ir.nordetor.application.model.db.person.PersonDao
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.FileUtils
import java.io.BufferedReader
import java.io.FileReader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Imports one worker's slice of the CSV file into the database in batches; the worker with index
 * concurrencyLevel - 1 also finishes the whole import.
 */
internal class CsvImportTask(
    private val fragment: DownloadOfflineDataSettingsDialogFragment,
    private val csvFilePath: String,
    private val start: Int,
    private val insertionChunk: Int,
    private val dao: PersonDao,
    private val end: Ref.IntRef,
    private val workerIndex: Int,
    private val concurrencyLevel: Int,
) {
    suspend fun importCsv() {
        val bufferedReader = BufferedReader(
            FileReader(csvFilePath)
        )

        // Skip lines up to the start index
        var currentIndex = -1
        // The loop below consumes exactly start lines before batching begins; currentIndex is the
        // index of the last line read.
        var line: String? = ""
        while (line != null && currentIndex < start - 1) {
            line = bufferedReader.readLineSuspending()
            currentIndex++
        }

        // Read the lines up to the end index; the end of the file is handled like a line
        val batch = mutableListOf<PersonEntity>()
        do {
            // A null line at end of file still advances the index and can trigger the final flush.
            line = bufferedReader.readLineSuspending()
            var insertNow = false
            var exceptionOccurred: Exception? = null

            if (line != null) {
                try {
                    // Split the line to retrieve the fields
                    val data = line.split(",")

                    // Only rows with exactly five columns are imported
                    if (data.size == 5) {
                        // If the region field does not split into exactly two parts, both region
                        // columns get the fallback text.
                        val splitByRegion = data[2].split("    -    ")

                        // Add the parsed data to the batch
                        batch.add(
                            PersonEntity(
                                null,
                                data[3],
                                data[4],
                                data[0],
                                data[1],
                                if (splitByRegion.size == 2) splitByRegion[0] else "نامعلوم",
                                if (splitByRegion.size == 2) splitByRegion[1] else "نامعلوم"
                            )
                        )
                    }

                } catch (e: Exception) {
                    exceptionOccurred = e
                }
            }

            if (exceptionOccurred != null) {
                // Log the exception and skip the current line
                exceptionOccurred.printStackTrace()
            } else {
                // Only lines that parsed without an exception advance the index, so a failed line
                // makes this worker read one line past its slice.
                currentIndex++
                // Update progress after each line is processed
                try {
                    // Insert a full chunk, or the remaining items at the end index
                    fragment.progressedRecords = fragment.progressedRecords + 1
                    if (batch.size == insertionChunk) {
                        insertNow = true
                    } else if (currentIndex == end.element - 1 && batch.isNotEmpty()) {
                        insertNow = true
                    }

                    if (insertNow) {
                        dao.insertAll(batch)
                        batch.clear()  // Clear batch after inserting to save memory
                    }

                    fragment.csvImportProgressCallback.onProgressImport(
                        fragment.totalRecords,
                        fragment.progressedRecords
                    )
                } catch (e: Exception) {
                    // Log the exception and skip the current line
                    e.printStackTrace()
                }
            }
        } while (line != null && !fragment.isCancelled && currentIndex < end.element - 1)

        if (workerIndex == concurrencyLevel - 1) {
            if (!fragment.isCancelled) {
                bufferedReader.closeSuspending()

                // The last worker removes the file and marks the data as complete
                FileUtils.deleteFile(csvFilePath)
                fragment.setState(OfflineDataStateEnum.COMPLETED)

                try {
                    // The UI calls run on the main thread; the catch only covers launching, and
                    // failures inside go to exceptionHandler.
                    GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
                        fragment.dismiss()
                        fragment.callback?.onOfflineDataImportedSuccessfully()
                        NotificationManager.getInstance(fragment.activityContext)
                            .cancelOfflineDataProcessNotification()
                        DownloadOfflineDataSettingsDialogFragment.setWorking(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
