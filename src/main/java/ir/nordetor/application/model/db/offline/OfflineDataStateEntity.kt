package ir.nordetor.application.model.db.offline

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import ir.nordetor.application.model.pref.OfflineDataStateEnum

@Entity(tableName = "offline_data_state")
data class OfflineDataStateEntity(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    @ColumnInfo(name = "state") val state: OfflineDataStateEnum
)
