/*
 * Holds one growing list of skill records and one LiveData for a paged search. load resets query,
 * page and total under a lock on records, then starts page 1. loadMore moves on to the next page.
 * Each fetch runs on Dispatchers.IO and merges its reply under that same lock, so a reset and a
 * merge never interleave. Posted lists are copies made with toList, so later pages do not change a
 * list that observers already hold.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Skills whose name contains the query, in pages: load starts again, loadMore appends the next
 * page while the server's total is not reached.
 */
class SkillRepository(private val pref: PreferenceManager) {
    private val liveData = MutableLiveData<Resource<List<SkillsResponseModel.Record>>>()
    private val records = mutableListOf<SkillsResponseModel.Record>()
    private var query = ""
    private var page = 1
    private var total = 0
    private var loading = false
    /**
     * Each load bumps this counter. A reply is dropped when the value its fetch started with is no
     * longer current: load("a") then load("ab") before the first reply leaves that reply seeing 1
     * against 2.
     */
    private var generation = 0

    fun load(scope: CoroutineScope, query: String): LiveData<Resource<List<SkillsResponseModel.Record>>> {
        synchronized(records) {
            this.query = query
            generation++
            records.clear()
            page = 1
            total = 0
        }
        liveData.postValue(Resource.loading(null))
        fetch(scope)
        return liveData
    }

    fun loadMore(scope: CoroutineScope) {
        // total stays 0 until a reply arrives, so nothing more is asked for before page 1 is in.
        // With 20 records out of a total of 45 it goes on to the next page.
        if (loading || records.size >= total) return
        page++
        fetch(scope)
    }

    private fun fetch(scope: CoroutineScope) {
        val current = generation
        loading = true
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val response = WebServiceManager.skills(pref.accessToken, query, page.toString())
            synchronized(records) {
                if (current != generation) return@launch
                when (response.status) {
                    Status.SUCCESS, Status.EMPTY -> {
                        total = response.data?.result?.total?.toIntOrNull() ?: 0
                        records.addAll(response.data?.result?.records ?: listOf())
                        liveData.postValue(Resource(if (records.isEmpty()) Status.EMPTY else Status.SUCCESS, records.toList(), null))
                    }
                    Status.ERROR -> {
                        // Steps back so that the next loadMore asks for the failed page again.
                        if (page > 1) page--
                        liveData.postValue(Resource.error(response.message, records.toList()))
                    }
                    else -> {
                    }
                }
                loading = false
            }
        }
    }
}
