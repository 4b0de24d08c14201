/*
 * Reads the stored offline data state, returning null when the table has no row.
 */
package ir.nordetor.application.model.db.offline

import androidx.room.Dao
import androidx.room.Query
import ir.nordetor.application.model.db.base.BaseDao

@Dao
interface OfflineDataStateDao : BaseDao<OfflineDataStateEntity> {

    @Query("select * from offline_data_state")
    suspend fun load(): OfflineDataStateEntity?

}
