/*
 * Room row in profile_search_table; since id is a non-null autoGenerate Int, passing 0 lets Room
 * assign it.
 */
package ir.nordetor.application.model.db.people

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profile_search_table")
data class ProfileSearchModel(

    @PrimaryKey(autoGenerate = true) val id: Int,
    val img: String,

    val family: String,
    val personCode: String,
    val fav: String
)
