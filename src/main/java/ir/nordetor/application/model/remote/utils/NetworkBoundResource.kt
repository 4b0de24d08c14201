package ir.nordetor.application.model.remote.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Offline-first loading: posts loading with what the database holds, fetches from the network when
 * shouldFetch says so, saves a successful answer and posts the database's new content; a failed
 * call posts its error with the old content.
 */
abstract class NetworkBoundResource<ResultType, RequestType>(coroutineScope: CoroutineScope) {

    private val result = MutableLiveData<Resource<ResultType>>()

    init {
        result.postValue(Resource.loading(null))
        coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
            val dbData = loadFromDb()
            if (shouldFetch(dbData)) {
                result.postValue(Resource.loading(dbData))
                val response = createCall()
                when (response.status) {
                    Status.SUCCESS, Status.EMPTY -> {
                        saveCallResult(response.data)
                        result.postValue(Resource.success(loadFromDb()))
                    }
                    else -> result.postValue(Resource.error(response.message, dbData, response.code))
                }
            } else {
                result.postValue(Resource.success(dbData))
            }
        }
    }

    fun asLiveData(): LiveData<Resource<ResultType>> = result

    protected abstract suspend fun saveCallResult(item: RequestType?)

    protected abstract suspend fun loadFromDb(): ResultType?

    protected abstract suspend fun createCall(): Resource<RequestType>

    protected abstract fun shouldFetch(data: ResultType?): Boolean
}
