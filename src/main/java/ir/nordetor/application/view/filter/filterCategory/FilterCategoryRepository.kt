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
 * The skill categories with their skills, for the category filter.
 */
class FilterCategoryRepository(private val context: Context) {

    fun load(scope: CoroutineScope): LiveData<Resource<List<FilterCategoryDC.Data.Record>>> {
        val liveData = MutableLiveData<Resource<List<FilterCategoryDC.Data.Record>>>()
        liveData.postValue(Resource.loading(null))
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.getFilterCategory(PreferenceManager.getInstance(context).accessToken)
            when (response.status) {
                Status.SUCCESS, Status.EMPTY -> liveData.postValue(Resource.success(response.data?.data?.records?.filterNotNull() ?: listOf()))
                else -> liveData.postValue(Resource.error(response.message, null, response.code))
            }
        }
        return liveData
    }
}
