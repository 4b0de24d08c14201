/*
 * load cancels any running job, resets page and records for the new query, and requests page 1.
 * loadMore steps to the next page only while no job is active and fewer than total records are
 * held. Every response is added to one shared records list, and a copy is posted on the single
 * LiveData each load returns.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.response.locations.LocationsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.BuildConfigUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The provinces whose names hold the query, page by page; each page is added to the list shown.
 */
class LocationProvinceRepository {
    private val liveData = MutableLiveData<Resource<List<LocationsResponseModel.Record>>>()
    private val records = ArrayList<LocationsResponseModel.Record>()
    private var query = ""
    private var page = 1
    private var total = 0
    private var job: Job? = null

    fun load(scope: CoroutineScope, query: String): LiveData<Resource<List<LocationsResponseModel.Record>>> {
        job?.cancel()
        this.query = query
        page = 1
        records.clear()
        request(scope)
        return liveData
    }

    fun loadMore(scope: CoroutineScope) {
        if (job?.isActive != true && records.size < total) {
            page++
            request(scope)
        }
    }

    private fun request(scope: CoroutineScope) {
        liveData.postValue(Resource.loading(records.toList()))
        // Local copies pin this request's query and page, so later changes to the fields by load
        // or loadMore do not reach the running call.
        val query = query
        val page = page
        job = scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.locations(
                BuildConfigUtils.getClientName(), "country", "", "province", query, "$page"
            )
            // A result that arrives after a newer load cancelled this job is dropped rather than
            // mixed into the new list.
            if (!isActive) return@launch
            when (response.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    total = response.data?.result?.total?.toIntOrNull() ?: 0
                    records.addAll(response.data?.result?.records ?: listOf())
                    liveData.postValue(Resource.success(records.toList()))
                }
                else -> liveData.postValue(Resource.error(response.message, records.toList(), response.code))
            }
        }
    }
}
