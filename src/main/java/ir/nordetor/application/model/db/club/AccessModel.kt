package ir.nordetor.application.model.db.club

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The one row of the access-mode database (AccessModeDb); its callers read and add whole rows only.
 */
@Entity
data class AccessModel(
    @PrimaryKey
    val id: Int = 0
)
