/*
 * Loads the call and message logs for one log type, leaving out record ids held in two deleted-id
 * sets, and publishes the kept records through logFlow. loadDeletedSet is the entry point: it
 * cancels any running load, refills both sets from the database, then calls fetchLog.
 * markAsDeleted changes only those in-memory sets, so the next loadDeletedSet replaces its
 * additions with what the database holds.
 */
package ir.nordetor.application.view.log.alllogs

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.LogRecord
import ir.nordetor.application.tools.LogUtils
import ir.nordetor.application.view.log.LogType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AllLogsViewModel : ViewModel() {
    /**
     * LiveData keeps only the latest value, so an observer that subscribes after the records were
     * sent sees only the last one.
     */
    val logFlow = MutableLiveData<Resource<LogRecord>>()
    /**
     * Kept so a new load can cancel the previous one before both write to the sets and to logFlow.
     */
    var job: Job? = null
    private var deletedCallLogs = mutableSetOf<Long>()
    private var deletedMessagesLogs = mutableSetOf<Long>()

    fun loadDeletedSet(context: Context, logType: LogType) {
        if (job?.isActive == true) job?.cancel()
        // Set at once, so a recreated screen's observer does not first get the last record of the
        // earlier load.
        logFlow.value = Resource(Status.LOADING)
        // Launched in viewModelScope, so clearing the ViewModel also cancels a load that is still
        // running.
        job = viewModelScope.launch {
            deletedCallLogs =
                    AppDatabase.getInstance(context).deletedCallLogDao().loadAll().map { it.logId }
                            .toMutableSet()
            deletedMessagesLogs = AppDatabase.getInstance(context).deletedSmsLogDao().loadAll()
                    .map { it.logId }.toMutableSet()
            // Runs only after both sets are replaced, so ids saved as deleted are filtered out.
            fetchLog(context, logType)
        }
    }

    private suspend fun fetchLog(context: Context, logType: LogType) {
        // Runs on the main thread, so setValue hands observers, after the LOADING that
        // loadDeletedSet set, one SUCCESS per record (calls and messages merged, newest first), or
        // EMPTY when nothing matches.
        val calls = mutableListOf<LogRecord>()
        val messages = mutableListOf<LogRecord>()
        // Call logs are read only for ALL or a call type, so INCOMING_MESSAGE skips this block and
        // leaves calls empty.
        if (listOf(
                        LogType.ALL,
                        LogType.INCOMING_CALL,
                        LogType.OUTGOING_CALL
                ).contains(logType)
        ) {
            LogUtils.retrieveCallLogs(context, logType) {
                if (deletedCallLogs.contains(it.logId)) {
                    return@retrieveCallLogs
                }
                // ALL keeps both call directions; a single call type drops records of the other
                // direction.
                if (logType == LogType.ALL || it.logType == logType) calls += it
            }
        }
        if (listOf(
                        LogType.ALL,
                        LogType.INCOMING_MESSAGE,
                        LogType.OUTGOING_MESSAGE
                ).contains(logType)
        ) {
            // Outgoing messages are retrieved unfiltered and narrowed down in the callback
            val retrieveLogType = if (logType == LogType.OUTGOING_MESSAGE) LogType.ALL else logType
            LogUtils.retrieveMessageLogs(context, retrieveLogType) {
                if (deletedMessagesLogs.contains(it.logId)) {
                    return@retrieveMessageLogs
                }
                if (logType == LogType.ALL || it.logType == logType) messages += it
            }

        }
        val logs = LogUtils.mergeLogs(calls, messages)
        // EMPTY is sent only when both lists are empty; otherwise SUCCESS values follow LOADING
        // directly.
        if (logs.isEmpty()) logFlow.value = Resource(Status.EMPTY)
        logs.forEach { logFlow.value = Resource(Status.SUCCESS, it) }
    }

    /**
     * Any type other than the two message types, ALL included, is stored as a call id.
     */
    fun markAsDeleted(logs: List<LogRecord>) {
        for (log in logs) {
            if (listOf(LogType.INCOMING_MESSAGE, LogType.OUTGOING_MESSAGE).contains(log.logType)) {
                deletedMessagesLogs.add(log.logId)
            } else {
                deletedCallLogs.add(log.logId)
            }
        }
    }

    /**
     * Returns an AllLogsViewModel cast to T, whatever modelClass is requested.
     */
    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AllLogsViewModel() as T
        }
    }
}
