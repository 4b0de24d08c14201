/*
 * Each load makes its own LiveData, posts loading, then fetches on IO the relation kinds for the
 * pair of entity ids, without a token. SUCCESS and EMPTY both post success, with an empty list
 * when no result came back. Any other status posts error with message and code.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.response.datavalues.RelationKindsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The kinds of relation between two kinds of entity.
 */
class RelationKindRepository {

    fun load(scope: CoroutineScope, firstEntityId: String, secondEntityId: String): LiveData<Resource<List<RelationKindsResponseModel.Record>>> {
        val liveData = MutableLiveData<Resource<List<RelationKindsResponseModel.Record>>>()
        // Since postValue keeps only the latest pending value, the result can replace this loading
        // state before an observer sees it.
        liveData.postValue(Resource.loading(null))
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.relationKinds(firstEntityId, secondEntityId)
            when (response.status) {
                Status.SUCCESS, Status.EMPTY -> liveData.postValue(Resource.success(response.data?.result ?: listOf()))
                else -> liveData.postValue(Resource.error(response.message, null, response.code))
            }
        }
        return liveData
    }
}
