/*
 * Room DAO for the person table: it inherits BaseDao for PersonEntity and adds two suspend read
 * queries listing the entity's columns.
 */
package ir.nordetor.application.model.db.person

import androidx.room.Dao
import androidx.room.Query
import ir.nordetor.application.model.db.base.BaseDao

@Dao
interface PersonDao: BaseDao<PersonEntity> {

    /**
     * Returns null when no row matches; the unique phone_hash index allows at most one match.
     */
    @Query("SELECT id, phone_hash, person_code, name, family, province, city FROM person WHERE person.phone_hash=:phoneHash")
    suspend fun load(phoneHash: String) : PersonEntity?

    @Query("SELECT id, phone_hash, person_code, name, family, province, city FROM person")
    suspend fun loadAll(): List<PersonEntity>

}
