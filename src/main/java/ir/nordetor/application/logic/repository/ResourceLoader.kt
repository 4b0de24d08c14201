package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Posts loading, then runs the request on the IO dispatcher and posts its status and message with
 * the part of the body that pick takes out. Each call gives a new LiveData, so a retry starts
 * afresh.
 */
internal fun <R, T> loadResource(
    coroutineScope: CoroutineScope,
    request: suspend () -> Resource<R>,
    pick: (R?) -> T?
): LiveData<Resource<T>> {
    val liveData = MutableLiveData<Resource<T>>()
    liveData.postValue(Resource.loading(null))
    coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
        val response = request()
        liveData.postValue(Resource(response.status, pick(response.data), response.message))
    }
    return liveData
}
