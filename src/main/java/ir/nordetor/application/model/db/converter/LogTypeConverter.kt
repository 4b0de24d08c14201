/*
 * Lets Room store a LogType as its enum ordinal and read it back.
 */
package ir.nordetor.application.model.db.converter

import androidx.room.TypeConverter
import ir.nordetor.application.view.log.LogType

object LogTypeConverter {

    @TypeConverter
    @JvmStatic
    fun toLogType(ordinal: Int): LogType {
        // Stored numbers map by declaration order, so an out-of-range value throws.
        return LogType.values()[ordinal]
    }

    @TypeConverter
    @JvmStatic
    fun toOrdinal(logType: LogType): Int {
        return logType.ordinal
    }

}
