/*
 * Room queries on profile_search_table that read every row as LiveData, insert one row, or delete
 * all rows.
 */
package ir.nordetor.application.view.people

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import ir.nordetor.application.model.db.people.ProfileSearchModel

@Dao
interface ProfileSearchDao {
    @Query("select * from profile_search_table")
    fun getImgs(): LiveData<List<ProfileSearchModel>>

    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImg(profileSearchModel: ProfileSearchModel)

    @Query("DELETE FROM profile_search_table")
    suspend fun deleteAll()
}
