/*
 * One LiveData is kept per repository and returned from every load, so repeated searches feed the
 * same observers. Each load posts loading, then queries on IO with the access token, client name
 * and query. An error keeps only its message, and any status other than SUCCESS or ERROR becomes
 * empty.
 */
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
 * Collection categories whose name matches the query.
 */
class CollectionCategoryRepository(private val pref: PreferenceManager) {
    private val liveData = MutableLiveData<Resource<List<CollectionCategoryResponseModel.Record>>>()

    fun load(viewModelScope: CoroutineScope, query: String): LiveData<Resource<List<CollectionCategoryResponseModel.Record>>> {
        liveData.postValue(Resource.loading(null))
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.collectionsCategories(pref.accessToken, BuildConfigUtils.getClientName(), query)
            // A missing data or result counts as an empty list, so SUCCESS without records posts
            // empty rather than success.
            val records = response.data?.result ?: listOf()
            liveData.postValue(
                when (response.status) {
                    Status.SUCCESS -> if (records.isEmpty()) Resource.empty() else Resource.success(records)
                    Status.ERROR -> Resource.error(response.message, null)
                    else -> Resource.empty()
                }
            )
        }
        return liveData
    }
}
