/*
 * Reads and writes the offline person-data state through the Room DAO. When no row exists yet, the
 * state reads as NOT_EXISTS.
 */
package ir.nordetor.application.model.db

import android.content.Context
import ir.nordetor.application.logic.Singleton
import ir.nordetor.application.model.db.offline.OfflineDataStateEntity
import ir.nordetor.application.model.pref.OfflineDataStateEnum

/**
 * The state of the offline person data, kept in one row (id 1) of offline_data_state.
 */
class OfflineDataStateRepository private constructor(context: Context) {
    private val dao = AppDatabase.getInstance(context).offlineDataStateDao()

    suspend fun getState(): OfflineDataStateEnum = dao.load()?.state ?: OfflineDataStateEnum.NOT_EXISTS

    /**
     * BaseDao's REPLACE strategy makes each call overwrite the row with key STATE_ID instead of
     * adding a second row.
     */
    suspend fun setState(state: OfflineDataStateEnum) = dao.insert(OfflineDataStateEntity(STATE_ID, state))

    companion object : Singleton<OfflineDataStateRepository, Context>(::OfflineDataStateRepository) {
        private const val STATE_ID = 1
    }
}
