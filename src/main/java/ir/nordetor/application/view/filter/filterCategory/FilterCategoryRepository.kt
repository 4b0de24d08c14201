/*
 * Fetches filter category records from the web service using the stored access token and publishes
 * the result as a Resource through LiveData. The caller's scope owns the request, which runs on
 * the IO dispatcher with a shared exception handler.
 */
package ir.nordetor.application.view.filter.filterCategory

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.filterCategory.FilterCategoryDC
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The skill categories offered by the filter's category row.
 */
class FilterCategoryRepository(context: Context) {
    private val pref = PreferenceManager.getInstance(context)
    /**
     * Each repository holds one LiveData, so every load call returns the same instance and later
     * loads overwrite earlier results.
     */
    private val liveData = MutableLiveData<Resource<List<FilterCategoryDC.Data.Record>>>()

    fun load(scope: CoroutineScope): LiveData<Resource<List<FilterCategoryDC.Data.Record>>> {
        // Loading is posted before the request is launched, so observers see it first.
        liveData.postValue(Resource.loading(null))
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.getFilterCategory(pref.accessToken)
            // Null records are dropped, and a missing body at any level becomes an empty list.
            val records = response.data?.data?.records?.filterNotNull() ?: listOf()
            liveData.postValue(
                when (response.status) {
                    // A successful response with zero records left after dropping nulls is
                    // reported as empty rather than success; any status other than success or
                    // error also becomes empty.
                    Status.SUCCESS -> if (records.isEmpty()) Resource.empty() else Resource.success(records)
                    Status.ERROR -> Resource.error(response.message, null)
                    else -> Resource.empty()
                }
            )
        }
        return liveData
    }
}
