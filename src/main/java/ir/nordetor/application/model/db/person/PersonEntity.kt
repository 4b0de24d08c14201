/*
 * Room entity backing the person table, read by PersonDao and Serializable so a whole row can be
 * passed as one object.
 */
package ir.nordetor.application.model.db.person

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Because the index is unique, a second row with an existing phone_hash breaks the constraint on
 * insert.
 */
@Entity(
    tableName = "person",
    indices = [Index(value = ["phone_hash"], name = "idx_user_phone_hash", unique = true)]
)
data class PersonEntity(

    @PrimaryKey(autoGenerate = true)
    val id: Int?,

    @ColumnInfo(name = "phone_hash")
    val phoneHash: String,

    @ColumnInfo(name = "person_code")
    val personCode: String,

    @ColumnInfo(name = "name")
    val name: String,

    @ColumnInfo(name = "family")
    val family: String,

    @ColumnInfo(name = "province")
    val province: String,

    @ColumnInfo(name = "city")
    val city: String,

    ): Serializable
