/*
 * Room database over the profile search entity, stored in a file named search_his. getInstance
 * builds it the first time it is called and returns the same instance after that.
 */
package ir.nordetor.application.view.people

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ir.nordetor.application.model.db.people.ProfileSearchModel

@Database(entities = [ProfileSearchModel::class], version = 1)
abstract class ProfileSearchDb : RoomDatabase(){
    abstract fun userDao(): ProfileSearchDao

    companion object{
        private var instance: ProfileSearchDb? = null

        fun getInstance(context: Context): ProfileSearchDb? {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context,
                    ProfileSearchDb::class.java,
                    "search_his"
                ).fallbackToDestructiveMigration()
                    .build()
            }

            return instance
        }
    }
}
