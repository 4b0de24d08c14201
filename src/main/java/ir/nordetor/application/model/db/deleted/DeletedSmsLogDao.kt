/*
 * Reads rows of the deleted_sms_log table by id or all at once, and inherits its other operations
 * from BaseDao.
 */
package ir.nordetor.application.model.db.deleted

import androidx.room.Dao
import androidx.room.Query
import ir.nordetor.application.model.db.base.BaseDao

@Dao
interface DeletedSmsLogDao : BaseDao<DeletedSmsLogEntity> {

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from deleted_sms_log where log_id = :logId")
    suspend fun load(logId: Long): DeletedSmsLogEntity?

    @Query("select * from deleted_sms_log")
    suspend fun loadAll(): List<DeletedSmsLogEntity>

}
