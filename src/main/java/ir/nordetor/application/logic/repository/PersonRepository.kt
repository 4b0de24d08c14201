/*
 * load builds the request closure, then, under the records lock, bumps generation and resets list,
 * page and total before fetch asks for page 1. fetch runs the stored closure on IO and applies a
 * response only while generation still matches. size, hasMore and trigger all read the same
 * records list.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * People search in pages: load starts a new search, loadMore appends the next page while the
 * server's total is not reached. Each emission holds every record loaded so far.
 */
class PersonRepository(private val pref: PreferenceManager) {
    private val liveData = MutableLiveData<Resource<List<BisimchiSearchResponseModel.Record>>>()
    private val records = mutableListOf<BisimchiSearchResponseModel.Record>()
    /**
     * Each load sets this and loadMore reuses it, so later pages keep the same search parameters.
     * It is null before the first load, and fetch then does nothing.
     */
    private var request: (suspend (page: Int) -> Resource<BisimchiSearchResponseModel>)? = null
    private var page = 1
    private var total = 0
    private var loading = false
    private var generation = 0

    fun load(
        scope: CoroutineScope,
        searchText: String,
        groupId: String? = null,
        selected: String? = null,
        location: String? = null,
        filter: Map<FilterItem, ItemListDataHolder>? = null
    ): LiveData<Resource<List<BisimchiSearchResponseModel.Record>>> {
        request = { page ->
            WebServiceManager.bisimchiSearch(
                pref.accessToken, filter?.get(FilterItem.CATEGORY)?.id, filter?.get(FilterItem.PROVINCE)?.id,
                filter?.get(FilterItem.CITY)?.id, groupId, selected, searchText, filter?.get(FilterItem.GENDER)?.id,
                location, filter?.get(FilterItem.DISTANCE)?.title, null, page.toString()
            )
        }
        synchronized(records) {
            generation++
            records.clear()
            page = 1
            total = 0
        }
        liveData.postValue(Resource(Status.LOADING, null, null))
        fetch(scope)
        return liveData
    }

    fun loadMore(scope: CoroutineScope) {
        // Nothing starts while a page is in flight or once all total records are held. Because
        // total is 0 after load, loadMore waits for the first response.
        if (loading || records.size >= total) return
        page++
        fetch(scope)
    }

    fun size() = records.size

    fun hasMore() = records.size < total

    fun trigger() {
        // Posts a copy of records, EMPTY when none are held, so observers can redraw without a new
        // request.
        liveData.postValue(Resource(if (records.isEmpty()) Status.EMPTY else Status.SUCCESS, records.toList(), null))
    }

    private fun fetch(scope: CoroutineScope) {
        val call = request ?: return
        val current = generation
        loading = true
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = call(page)
            synchronized(records) {
                // A stale response leaves loading alone, because the newer fetch set it for
                // itself.
                if (current != generation) return@launch
                loading = false
                when (response.status) {
                    Status.SUCCESS, Status.EMPTY -> {
                        val result = response.data?.result
                        total = result?.total?.toIntOrNull() ?: 0
                        records.addAll(result?.records ?: listOf())
                        trigger()
                    }
                    Status.ERROR -> {
                        // The failed page is stepped back so the next loadMore asks for it again.
                        // If page 3 fails, page returns to 2 and loadMore requests 3.
                        if (page > 1) page--
                        liveData.postValue(Resource(Status.ERROR, records.toList(), response.message))
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
