/*
 * Reads rows of the mine table by string item id or all together, and load returns null when the
 * id has no row.
 */
package ir.nordetor.application.model.db.mine

import androidx.room.Dao
import androidx.room.Query
import ir.nordetor.application.model.db.base.BaseDao

@Dao
interface MineDao : BaseDao<MineEntity> {

    @Query("select * from mine where item_id = :itemId")
    suspend fun load(itemId: String): MineEntity?

    @Query("select * from mine")
    suspend fun loadAll(): List<MineEntity>

}
