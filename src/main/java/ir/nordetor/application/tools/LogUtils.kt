/*
 * Reads the device call log and SMS store newest first, keeps only rows whose normalized number
 * maps to a person stored in the app database, and hands each match to a callback as a LogRecord.
 * Both retrieval functions follow the same path. They filter by LogType in the selection, read
 * fixed column positions from a projection array, map the raw type through a private mapper, and
 * close the cursor in finally. mergeLogs then combines lists that were already fetched into one
 * list ordered newest first.
 */
package ir.nordetor.application.tools

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.CallLog
import android.provider.Telephony.Sms
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.view.log.LogType

class LogUtils {
    companion object {

        /**
         * The projection argument is null, so every column comes back; CALL_LOG_PROJECTION only
         * supplies the names used to look up columns and the sort key. The page size travels as a
         * "limit" URI parameter. If the query returns no cursor, the function returns without
         * calling itemReady.
         */
        suspend fun retrieveCallLogs(
            context: Context,
            logType: LogType,
            itemReady: (LogRecord) -> Unit
        ) {
            val database = AppDatabase.getInstance(context)
            val personDao = database.personDao()
            val cursor = context.contentResolver.query(
                CallLog.Calls.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", CALL_PAGE_SIZE.toString())
                    .build(),
                null,
                if (logType != LogType.ALL) {
                    // For ALL there is no selection, so every call type is returned.
                    buildCallFilterQuery(logType)
                } else {
                    null
                },
                null,
                "${CALL_LOG_PROJECTION[2]} DESC"
            ) ?: return
            try {
            while (cursor.moveToNext()) {
                val phoneNumber = PhoneUtils.normalizeNullable(
                    cursor.getString(cursor.getColumnIndex(CALL_LOG_PROJECTION[1]))
                )
                if (phoneNumber.isNullOrBlank()) continue
                // A row is skipped, not reported, when its normalized number is blank or when no
                // person is stored under that number's sha256() value, so the callback only sees
                // known people.
                val person = personDao.load(phoneNumber.sha256()) ?: continue
                // Id and date are read as strings and parsed; a non-numeric value throws
                // NumberFormatException out of the loop, and finally still closes the cursor.
                val id = cursor.getString(cursor.getColumnIndex(CALL_LOG_PROJECTION[0])).toLong()
                val date = cursor.getString(cursor.getColumnIndex(CALL_LOG_PROJECTION[2])).toLong()
                val type = callLogType(cursor.getString(cursor.getColumnIndex(CALL_LOG_PROJECTION[3])))
                val logRecord = LogRecord(type, id, phoneNumber, date, person)
                itemReady(logRecord)
            }
            } finally {
                cursor.close()
            }
        }

        /**
         * Any LogType other than INCOMING_CALL takes the outgoing branch. On N and later that
         * branch also admits blocked and rejected calls, matching how callLogType maps them.
         */
        private fun buildCallFilterQuery(logType: LogType) =
            buildString {
                if (logType == LogType.INCOMING_CALL) {
                    append("${CallLog.Calls.TYPE}=${CallLog.Calls.INCOMING_TYPE}")
                    append(" OR ")
                    append("${CallLog.Calls.TYPE}=${CallLog.Calls.MISSED_TYPE}")
                } else {
                    append("${CallLog.Calls.TYPE}=${CallLog.Calls.OUTGOING_TYPE}")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        append(" OR ")
                        append("${CallLog.Calls.TYPE}=${CallLog.Calls.BLOCKED_TYPE}")
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        append(" OR ")
                        append("${CallLog.Calls.TYPE}=${CallLog.Calls.REJECTED_TYPE}")
                    }
                }
            }

        /**
         * Missed calls and any type not listed fall to INCOMING_CALL, which agrees with the
         * INCOMING_CALL filter that includes missed calls.
         */
        private fun callLogType(type: String) =
            when (type.toInt()) {
                CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.REJECTED_TYPE, CallLog.Calls.BLOCKED_TYPE
                    -> LogType.OUTGOING_CALL
                else -> LogType.INCOMING_CALL
            }

        /**
         * Unlike the call query, this one passes an explicit projection. The page size is appended
         * to the sort clause as a LIMIT instead of a URI parameter.
         */
        suspend fun retrieveMessageLogs(
            context: Context,
            logType: LogType,
            itemReady: (LogRecord) -> Unit
        ) {
            val database = AppDatabase.getInstance(context)
            val personDao = database.personDao()
            // For outgoing, the selection becomes "type=SENT OR type=OUTBOX" by embedding the
            // second comparison inside the interpolated value; INCOMING_MESSAGE matches inbox
            // only.
            val cursor = context.contentResolver.query(
                getSpecificSmsUri(),
                MESSAGE_LOG_PROJECTION,
                if (logType != LogType.ALL) {
                    "${Sms.TYPE}=${
                        if (logType == LogType.INCOMING_MESSAGE) {
                            Sms.MESSAGE_TYPE_INBOX
                        } else {
                            "${Sms.MESSAGE_TYPE_SENT} OR ${Sms.TYPE}=${Sms.MESSAGE_TYPE_OUTBOX}"
                        }
                    }"
                } else {
                    null
                },
                null,
                "${Sms.DATE} DESC LIMIT ${MESSAGE_PAGE_SIZE}"
            ) ?: return
            try {
            while (cursor.moveToNext()) {
                val phoneNumber = PhoneUtils.normalizeNullable(
                    cursor.getString(cursor.getColumnIndex(MESSAGE_LOG_PROJECTION[1]))
                )
                if (phoneNumber.isNullOrBlank()) continue
                val person = personDao.load(phoneNumber.sha256()) ?: continue
                val id = cursor.getString(cursor.getColumnIndex(MESSAGE_LOG_PROJECTION[0])).toLong()
                val date = cursor.getString(cursor.getColumnIndex(MESSAGE_LOG_PROJECTION[2])).toLong()
                val type = messageLogType(cursor.getString(cursor.getColumnIndex(MESSAGE_LOG_PROJECTION[3])))
                val logRecord = LogRecord(type, id, phoneNumber, date, person)
                itemReady(logRecord)
            }
            } finally {
                cursor.close()
            }
        }

        /**
         * Any type other than sent or outbox, including inbox, maps to INCOMING_MESSAGE.
         */
        private fun messageLogType(type: String) =
            when (type.toInt()) {
                Sms.MESSAGE_TYPE_INBOX -> LogType.INCOMING_MESSAGE
                Sms.MESSAGE_TYPE_SENT -> LogType.OUTGOING_MESSAGE
                Sms.MESSAGE_TYPE_OUTBOX -> LogType.OUTGOING_MESSAGE
                else -> LogType.INCOMING_MESSAGE
            }

        private fun getSpecificSmsUri(): Uri {
            return Uri.parse("content://sms")
        }

        private fun getSpecificCallLogUri(): Uri {
            return Uri.parse("content://call_log/calls")
        }

        // Interleaves the lists by ascending date, then returns the result newest first.
        fun mergeLogs(
            callLogs: List<LogRecord>,
            messageLogs: List<LogRecord>,
            filteredOutGoingMessageInAllMessage: List<LogRecord>? = null
        ): List<LogRecord> {
            val mergedLogs = mutableListOf<LogRecord>()

            var callIndex = 0
            var messageIndex = 0
            var outGoingIndex = 0

            // Each pass appends exactly one record and advances only that list's index, so the
            // loop runs once per input record in total.
            while (callIndex < callLogs.size || messageIndex < messageLogs.size
                || (filteredOutGoingMessageInAllMessage != null
                        && outGoingIndex < filteredOutGoingMessageInAllMessage.size)
            ) {
                val callLog = if (callIndex < callLogs.size) callLogs[callIndex] else null
                val messageLog = if (messageIndex < messageLogs.size) {
                    messageLogs[messageIndex]
                } else {
                    null
                }
                val outGoingLog = if (filteredOutGoingMessageInAllMessage != null
                    && outGoingIndex < filteredOutGoingMessageInAllMessage.size
                ) {
                    filteredOutGoingMessageInAllMessage[outGoingIndex]
                } else {
                    null
                }

                // Ties go to the call first, then the message, then the outgoing entry, because a
                // call wins with <= while a message must be strictly older than the call. Example:
                // a call, a message and an outgoing record all dated 5 are appended in that order.
                if (callLog != null
                    && (messageLog == null || callLog.date <= messageLog.date)
                    && (outGoingLog == null || callLog.date <= outGoingLog.date)
                ) {
                    mergedLogs.add(callLog)
                    callIndex++
                    continue
                }
                if (messageLog != null
                    && (callLog == null || messageLog.date < callLog.date)
                    && (outGoingLog == null || messageLog.date <= outGoingLog.date)
                ) {
                    mergedLogs.add(messageLog)
                    messageIndex++
                    continue
                }
                if (outGoingLog != null) {
                    mergedLogs.add(outGoingLog)
                    outGoingIndex++
                }
            }

            // The final sort orders the whole list by date whatever order the inputs arrived in;
            // because it is stable, equal dates keep the call, message, outgoing tie order.
            // Example: calls [1, 4] and messages [2, 3] merge to [1, 2, 3, 4] and return [4, 3, 2,
            // 1].
            return mergedLogs.sortedByDescending { it.date }
        }

        /**
         * The order matters: both loops read id, number, date and type at positions 0 to 3, and
         * index 2 names the sort column.
         */
        private val CALL_LOG_PROJECTION = arrayOf(
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE
        )

        /**
         * This array uses the same positional layout as CALL_LOG_PROJECTION; before KitKat,
         * literal column names stand in for the Sms constants.
         */
        private val MESSAGE_LOG_PROJECTION =
            arrayOf(
                Sms._ID,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Sms.ADDRESS
                } else {
                    "address"
                },
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Sms.DATE
                } else {
                    "date"
                },
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Sms.TYPE
                } else {
                    "type"
                }
            )

        /**
         * At most 50 message rows and 500 call rows are read per retrieval call.
         */
        private const val MESSAGE_PAGE_SIZE = 50
        private const val CALL_PAGE_SIZE = 500

    }
}
