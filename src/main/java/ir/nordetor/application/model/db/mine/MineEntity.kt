/*
 * Room row storing string content under a unique string item id.
 */
package ir.nordetor.application.model.db.mine

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mine")
data class MineEntity(
    @PrimaryKey @ColumnInfo(name = "item_id") val itemId: String,
    @ColumnInfo(name = "content") val content: String
)
