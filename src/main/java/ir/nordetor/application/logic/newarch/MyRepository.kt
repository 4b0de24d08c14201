/*
 * Provides change log data for a package as LiveData, either cached in the database with network
 * refresh or straight from the network. The offline-first path goes through NetworkBoundResource,
 * which calls loadFromDb, shouldFetch, createCall and saveCallResult. The rate limiter is held per
 * repository, so it is shared by all these calls.
 */
package ir.nordetor.application.logic.newarch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ir.nordetor.application.logic.Singleton
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.mine.MineEntity
import ir.nordetor.application.model.remote.response.apps.ChangeLogResponseModel
import ir.nordetor.application.model.remote.utils.NetworkBoundResource
import ir.nordetor.application.model.remote.utils.RateLimiter
import ir.nordetor.application.model.remote.utils.Resource

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MyRepository private constructor(private val db: AppDatabase) {

    /**
     * Shared across calls, keyed by string and built with a 10-minute window; shouldFetch consults
     * it for each cached row.
     */
    private val rateLimit = RateLimiter<String>(10, TimeUnit.MINUTES)

    fun loadChangeLogOfflineFirst(
        coroutineScope: CoroutineScope,
        packageName: String
    ): LiveData<Resource<MineEntity>> {
        return object :
            NetworkBoundResource<MineEntity, ChangeLogResponseModel>(coroutineScope) {
            override suspend fun saveCallResult(item: ChangeLogResponseModel?) {
                // A null response is stored as an empty string, so a cached row exists afterwards.
                db.mineDao().insert(MineEntity(packageName, item?.toJson() ?: ""))
            }

            /**
             * Called to get the cached data from the database.
             */
            override suspend fun loadFromDb() = db.mineDao().load(packageName)

            /**
             * Called to create the API call.
             */
            override suspend fun createCall(): Resource<ChangeLogResponseModel> {
                return WebServiceManager.changeLog2(packageName)
            }

            /**
             * Called with the data in the database to decide whether it should be
             * fetched from the network.
             */
            override fun shouldFetch(data: MineEntity?): Boolean {
                // With no cached row, the network is always tried; otherwise the decision rests on
                // the rate limiter keyed by the row's itemId.
                return data == null || rateLimit.shouldFetch(data.itemId)
            }
        }.asLiveData()
    }

    /**
     * Network-only variant with no database use: it emits loading with null data at once, then
     * posts whatever changeLog2 returns, success or error.
     */
    fun loadChangeLog(coroutineScope: CoroutineScope, packageName: String): LiveData<Resource<ChangeLogResponseModel>> {
        val result = MutableLiveData<Resource<ChangeLogResponseModel>>()
        result.postValue(Resource.loading(null))
        coroutineScope.launch {
            result.postValue(
                WebServiceManager.changeLog2(packageName)
            )
        }
        return result
    }

    /**
     * The constructor is private, so instances come from this companion, built from an AppDatabase
     * through ::MyRepository.
     */
    companion object: Singleton<MyRepository, AppDatabase>(::MyRepository)
}
