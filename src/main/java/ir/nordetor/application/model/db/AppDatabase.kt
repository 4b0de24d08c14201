/*
 * Room database that keeps persons, mine entries, the offline data state and the deleted call and
 * SMS logs in the file bisimchi.db, each table reached through its own DAO. The companion builds
 * the database through Singleton from the context it is given.
 */
package ir.nordetor.application.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import ir.nordetor.application.logic.Singleton
import ir.nordetor.application.model.db.deleted.DeletedCallLogDao
import ir.nordetor.application.model.db.deleted.DeletedCallLogEntity
import ir.nordetor.application.model.db.deleted.DeletedSmsLogDao
import ir.nordetor.application.model.db.deleted.DeletedSmsLogEntity
import ir.nordetor.application.model.db.mine.MineDao
import ir.nordetor.application.model.db.mine.MineEntity
import ir.nordetor.application.model.db.offline.OfflineDataStateDao
import ir.nordetor.application.model.db.offline.OfflineDataStateEntity
import ir.nordetor.application.model.db.person.PersonDao
import ir.nordetor.application.model.db.person.PersonEntity

/**
 * Room builds one table for each listed entity, and version 1 is the schema version that Room
 * compares when the database is opened.
 */
@Database(
    entities = [PersonEntity::class, MineEntity::class, OfflineDataStateEntity::class,
        DeletedCallLogEntity::class, DeletedSmsLogEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun personDao(): PersonDao
    abstract fun mineDao(): MineDao
    abstract fun offlineDataStateDao(): OfflineDataStateDao
    abstract fun deletedCallLogDao(): DeletedCallLogDao
    abstract fun deletedSmsLogDao(): DeletedSmsLogDao

    companion object : Singleton<AppDatabase, Context>({
        /**
         * Using applicationContext stops an Activity passed in from being held by the database.
         * Because of fallbackToDestructiveMigration, a version change with no migration drops and
         * recreates every table, so all local rows are lost.
         */
        Room.databaseBuilder(it.applicationContext, AppDatabase::class.java, "bisimchi.db")
            .fallbackToDestructiveMigration()
            .build()
    })
}
