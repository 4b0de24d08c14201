/*
 * Each load gets its own LiveData: loading first, then the group's values fetched on IO without a
 * token. SUCCESS and EMPTY both post success, with an empty list when no result came back. Any
 * other status posts error with message and code and no data.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.response.datavalues.DataValuesResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads one group of the server's data values (for example "sex" or "socialnet_address").
 */
class DataValueRepository {

    fun load(scope: CoroutineScope, groupData: String): LiveData<Resource<List<DataValuesResponseModel.Record>>> {
        val liveData = MutableLiveData<Resource<List<DataValuesResponseModel.Record>>>()
        // postValue keeps only the latest pending value, so a fast result can replace this loading
        // state before an observer sees it.
        liveData.postValue(Resource.loading(null))
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.dataValues(groupData)
            when (response.status) {
                Status.SUCCESS, Status.EMPTY -> liveData.postValue(Resource.success(response.data?.result ?: listOf()))
                else -> liveData.postValue(Resource.error(response.message, null, response.code))
            }
        }
        return liveData
    }
}
