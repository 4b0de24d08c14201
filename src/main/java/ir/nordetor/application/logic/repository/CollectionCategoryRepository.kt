package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.datavalues.CollectionCategoryResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.BuildConfigUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The collection categories (with their children) that match the query.
 */
class CollectionCategoryRepository(private val pref: PreferenceManager) {

    fun load(viewModelScope: CoroutineScope, query: String): LiveData<Resource<List<CollectionCategoryResponseModel.Record>>> {
        val liveData = MutableLiveData<Resource<List<CollectionCategoryResponseModel.Record>>>()
        liveData.postValue(Resource.loading(null))
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.collectionsCategories(pref.accessToken, BuildConfigUtils.getClientName(), query)
            when (response.status) {
                Status.SUCCESS, Status.EMPTY -> liveData.postValue(Resource.success(response.data?.result ?: listOf()))
                else -> liveData.postValue(Resource.error(response.message, null, response.code))
            }
        }
        return liveData
    }
}
