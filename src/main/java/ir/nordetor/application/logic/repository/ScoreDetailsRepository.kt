/*
 * load cancels any request, swaps in a new LiveData, and resets records and page before calling
 * loadMore for page 1. loadMore remembers which LiveData it started for and, under the records
 * lock, drops its result if load has replaced it since.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.ScoreDetailResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The user's score history, page by page: load starts again from page 1, loadMore adds the next
 * page to the same list until a page comes back empty.
 */
class ScoreDetailsRepository(private val pref: PreferenceManager) {
    private var liveData = MutableLiveData<Resource<List<ScoreDetailResponseModel.Record>>>()
    private val records = mutableListOf<ScoreDetailResponseModel.Record>()
    /**
     * Counts pages received, and the request asks for page + 1, so 0 means page 1 is next.
     */
    private var page = 0
    private var ended = false
    private var job: Job? = null

    fun load(coroutineScope: CoroutineScope): LiveData<Resource<List<ScoreDetailResponseModel.Record>>> {
        job?.cancel()
        liveData = MutableLiveData(Resource.loading(null))
        records.clear()
        page = 0
        ended = false
        loadMore(coroutineScope)
        return liveData
    }

    fun loadMore(coroutineScope: CoroutineScope) {
        if (ended || job?.isActive == true) return
        val target = liveData
        job = coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.scoreDetail(pref.accessToken, (page + 1).toString())
            val found = response.data?.result?.records.orEmpty()
            synchronized(records) {
                if (target !== liveData) return@launch
                // Only SUCCESS or EMPTY moves page forward. After an error, page stays and ended
                // stays false, so the next loadMore asks for the same page again.
                val answered = response.status == Status.SUCCESS || response.status == Status.EMPTY
                if (answered) page++
                ended = answered && found.isEmpty()
                records.addAll(found)
                target.postValue(Resource(response.status, records.toList(), response.message))
            }
        }
    }
}
