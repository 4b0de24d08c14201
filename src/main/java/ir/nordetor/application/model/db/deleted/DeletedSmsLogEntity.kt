/*
 * Room row holding only an SMS log id, whose primary key keeps each id to one row.
 */
package ir.nordetor.application.model.db.deleted

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "deleted_sms_log")
data class DeletedSmsLogEntity(
    @PrimaryKey @ColumnInfo(name = "log_id") val logId: Long
)
