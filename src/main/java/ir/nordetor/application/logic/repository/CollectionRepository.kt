/*
 * load resets query, filter, page and records, then requests page 1. loadMore requests the next
 * page only while nothing is in flight and fewer records are held than the server's total. The
 * records list is the lock for all this state, and every response is checked against generation so
 * that results of an earlier search are dropped.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The collections whose names hold the query, narrowed by the filter's category, province and
 * city, page by page; each page is added to the list shown.
 */
class CollectionRepository(private val pref: PreferenceManager) {
    private val liveData = MutableLiveData<Resource<List<CollectionsResponseModel.Record>>>()
    private val records = ArrayList<CollectionsResponseModel.Record>()
    private var query = ""
    private var filter: Map<FilterItem, ItemListDataHolder> = mapOf()
    private var page = 1
    private var total = 0
    /**
     * Counts searches. If load runs at generation 1 and page 2 is in flight when load runs again
     * (generation 2), the page-2 response is discarded.
     */
    private var generation = 0
    /**
     * Blocks parallel page requests from loadMore; load clears it so a new search is not held back
     * by an older call.
     */
    private var loading = false

    fun load(
        scope: CoroutineScope,
        query: String,
        filter: Map<FilterItem, ItemListDataHolder>
    ): LiveData<Resource<List<CollectionsResponseModel.Record>>> {
        synchronized(records) {
            this.query = query
            this.filter = filter
            page = 1
            generation++
            loading = false
            records.clear()
            request(scope)
        }
        return liveData
    }

    fun loadMore(scope: CoroutineScope) {
        synchronized(records) {
            if (!loading && records.size < total) {
                request(scope)
            }
        }
    }

    private fun request(scope: CoroutineScope) {
        synchronized(records) {
            // Snapshotted under the lock so the coroutine sends this search's parameters even if
            // load changes the fields meanwhile.
            val requestGeneration = generation
            val requestPage = page
            val requestQuery = query
            val requestFilter = filter
            loading = true
            // Posts are copies, so observers never see records change under the lock after a post.
            liveData.postValue(Resource.loading(records.toList()))
            scope.launch(Dispatchers.IO + exceptionHandler) {
                try {
                    val response = WebServiceManager.collections(
                        pref.accessToken, BuildConfigUtils.getClientName(), requestQuery,
                        requestFilter[FilterItem.PROVINCE]?.id ?: "", requestFilter[FilterItem.CITY]?.id ?: "",
                        requestFilter[FilterItem.COLLECTION_CATEGORY]?.id ?: "", "$requestPage"
                    )
                    synchronized(records) {
                        if (requestGeneration != generation) return@launch
                        when (response.status) {
                            Status.SUCCESS, Status.EMPTY -> {
                                // A missing or non-numeric total gives 0, which stops loadMore.
                                // page advances only on success, so a failed page is asked for
                                // again by the next loadMore.
                                total = response.data?.result?.total?.toIntOrNull() ?: 0
                                records.addAll(response.data?.result?.records ?: listOf())
                                page = requestPage + 1
                                liveData.postValue(Resource.success(records.toList()))
                            }
                            else -> liveData.postValue(Resource.error(response.message, records.toList(), response.code))
                        }
                    }
                } finally {
                    // Runs even when the call throws, but only for the current generation, because
                    // load already reset loading for a newer one.
                    synchronized(records) {
                        if (requestGeneration == generation) loading = false
                    }
                }
            }
        }
    }
}
