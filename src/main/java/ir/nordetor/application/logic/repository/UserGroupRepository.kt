/*
 * Fetches the groups of the given type for the stored user code and posts them to one LiveData
 * that every load call returns. Each load takes a new number from an AtomicInteger, and a reply
 * whose number is no longer the newest is dropped, so only the latest request reaches observers. A
 * reply with no records is posted as EMPTY even when the server reported SUCCESS.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.UserGroupsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * The user's groups of one type ("private", "special"), loaded again on every load call.
 */
class UserGroupRepository(private val pref: PreferenceManager) {
    private val liveData = MutableLiveData<Resource<List<UserGroupsResponseModel.Record>>>()
    private val latestRequest = AtomicInteger(0)

    fun load(scope: CoroutineScope, groupType: String): LiveData<Resource<List<UserGroupsResponseModel.Record>>> {
        // Keeps the last data alongside LOADING, so a list already on screen is not blanked while
        // the new one loads.
        liveData.postValue(Resource(Status.LOADING, liveData.value?.data, null))
        val requestId = latestRequest.incrementAndGet()
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.userGroups(pref.accessToken, pref.userCode, groupType)
            val records: List<UserGroupsResponseModel.Record> = response.data?.result?.records ?: listOf()
            // Drops the reply if a later load started after this one, even when that later load
            // asked for another group type.
            if (requestId != latestRequest.get()) return@launch
            when (response.status) {
                Status.SUCCESS, Status.EMPTY ->
                    liveData.postValue(Resource(if (records.isEmpty()) Status.EMPTY else Status.SUCCESS, records, null))
                // Unlike LOADING, an error posts null data, so the previous list is not carried
                // over.
                Status.ERROR -> liveData.postValue(Resource(Status.ERROR, null, response.message))
                else -> {
                }
            }
        }
        return liveData
    }
}
