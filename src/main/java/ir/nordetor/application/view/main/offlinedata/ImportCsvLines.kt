/*
 * Reads a CSV file on a coroutine worker, turns each row with exactly five comma-separated fields
 * into a PersonEntity, and writes the entities to the database in batches, reporting progress
 * after every row. Several workers read the same file at once, and each one skips to its own start
 * row. The shared finishedWorkers counter picks which worker runs the completion step. That step
 * deletes the file, marks the state COMPLETED and the data valid, then moves to the main thread to
 * dismiss the dialog and notify the callback.
 */
package ir.nordetor.application.view.main.offlinedata

import ir.nordetor.application.logic.notification.NotificationManager
import ir.nordetor.application.model.db.person.PersonDao
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.FileUtils
import java.io.BufferedReader
import java.io.FileReader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Imports the CSV rows between start and end.element - 1 into dao, inserting in batches of
 * insertionChunk; end is read on every pass. The last worker to end finishes the import.
 */
internal suspend fun DownloadOfflineDataDialogFragment.importCsvLines(
    csvFilePath: String,
    start: Int, insertionChunk: Int, dao: PersonDao, end: Ref.IntRef, workerIndex: Int,
    concurrencyLevel: Int
) {
    // Each worker opens its own reader, so one worker's position in the file never moves
    // another's.
    val br = BufferedReader(FileReader(csvFilePath))
    var l: String?
    var lineNumber = -1
    // Skip the lines that belong to the workers before this one
    while (lineNumber < start - 1 && br.readLineSuspending() != null) {
        // lineNumber starts at -1 and stops at start - 1. With start 100, rows 0 to 99 are read
        // and dropped, lineNumber is 99, and the next read is row 100.
        lineNumber++
    }
    val chunk = ArrayList<PersonEntity>()
    do {
        l = br.readLineSuspending()
        try {
            if (l != null) {
                val persons = l.split(",")
                // Rows with any other field count add nothing, but they still move lineNumber and
                // progress forward.
                if (persons.size == 5) {
                    // If the third field does not split into exactly two parts, both name fields
                    // get the same fixed placeholder text.
                    val names = persons[2].split("    -    ")
                    val entity = PersonEntity(
                        null,
                        persons[3],
                        persons[4],
                        persons[0],
                        persons[1],
                        if (names.size == 2) names[0] else "نامعلوم",
                        if (names.size == 2) names[1] else "نامعلوم"
                    )
                    chunk.add(entity)
                }
            }

            // lineNumber also advances after a null read at end of file.
            lineNumber++
            progressedRecords++
            if (chunk.size == insertionChunk) {
                dao.insertAll(chunk)
                chunk.clear()
            } else if (lineNumber == end.element - 1) {
                if (chunk.isNotEmpty()) {
                    dao.insertAll(chunk)
                    chunk.clear()
                }
            }
            // progressedRecords is a fragment field, so the reported count is the total across all
            // workers.
            csvImportProgressCallback.onProgressImport(totalRecords, progressedRecords)
        } catch (ex: Exception) {
            // A failure on one row is only logged, and the loop goes on with the next row.
            ex.printStackTrace()
        }
    } while (l != null && !isCancelled && lineNumber < end.element - 1)

    // Only the last worker to end finishes the import
    if (finishedWorkers.incrementAndGet() == concurrencyLevel && !isCancelled) {
        // A cancelled import skips this block, so the CSV file is not deleted.
        br.closeSuspending()

        FileUtils.deleteFile(csvFilePath)
        setState(OfflineDataStateEnum.COMPLETED)
        PreferenceManager.getInstance(activityContext).isOfflineDataValid = true
        try {
            // Dismissing the dialog and the notification calls run on the main dispatcher, and
            // exceptionHandler takes any failure inside the launched block.
            GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
                this@importCsvLines.dismiss()
                callback?.onOfflineDataImportedSuccessfully()
                NotificationManager.getInstance(activityContext)
                    .cancelOfflineDataProcessNotification()
                DownloadOfflineDataDialogFragment.setWorking(false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
