/*
 * Room access to the AccessModel table: a suspending insert, plus a query whose result is observed
 * as LiveData.
 */
package ir.nordetor.application.view.club

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import ir.nordetor.application.model.db.club.AccessModel

@Dao
interface AccessDao {

    @Insert
    suspend fun add(models: AccessModel)

    @Query("SELECT * FROM AccessModel")
    fun read(): LiveData<AccessModel>
}
