/*
 * Declares the Room database that holds the AccessModel table at schema version 1 and exposes its
 * DAO.
 */
package ir.nordetor.application.view.club

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ir.nordetor.application.model.db.club.AccessModel

@Database(entities = [AccessModel::class], version = 1)
abstract class AccessModeDb : RoomDatabase() {

    companion object {
        /**
         * Nothing is cached here, so each call builds a separate database object backed by the
         * same file, named accessMode.
         */
        fun getInstance(context: Context): AccessModeDb {
            return Room.databaseBuilder(
                    context,
                    AccessModeDb::class.java,
                    "accessMode")
                    .build()
        }
    }

    abstract fun appDao(): AccessDao

}
