/*
 * Each load makes a fresh LiveData that first holds loading. It then holds the change log, fetched
 * on the IO dispatcher for this app's APPLICATION_ID. Status, message and code come from the
 * response, and only its result list is passed on.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.BuildConfig
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.response.apps.ChangeLogResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads the app's change log (one entry per version) from the server.
 */
class ChangeLogRepository {

    fun load(coroutineScope: CoroutineScope): LiveData<Resource<List<ChangeLogResponseModel.Result>>> {
        val liveData = MutableLiveData<Resource<List<ChangeLogResponseModel.Result>>>()
        liveData.postValue(Resource.loading())
        coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.changeLog2(BuildConfig.APPLICATION_ID)
            // When the response carries no data, the list posted is null while status and message
            // still describe the outcome.
            liveData.postValue(Resource(response.status, response.data?.result, response.message, response.code))
        }
        return liveData
    }
}
