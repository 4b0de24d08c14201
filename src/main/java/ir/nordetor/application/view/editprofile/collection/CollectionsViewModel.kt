/*
 * Keeps the current search text and filter as one pair in queryLiveData, and each new pair
 * triggers a repository load. Every emitted result is converted into CollectionDataHolder items
 * carrying a position state and a selected flag. Selections live in selectedMap, keyed by record
 * pelak, and are set through setPreSelected, selectItem and deselectItem. search, filter and retry
 * all post a pair, which restarts the load.
 */
package ir.nordetor.application.view.editprofile.collection

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.CollectionRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.editprofile_collection.CollectionDataHolder
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.positionState
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

import kotlinx.coroutines.Dispatchers

class CollectionsViewModel(context: Context) : ViewModel() {
    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CollectionsViewModel(context) as T
        }
    }

    /**
     * Shares the PreferenceManager singleton, and loadMore reuses this same repository instance.
     */
    internal val repo = CollectionRepository(PreferenceManager.getInstance(context))
    internal val selectedMap = HashMap<String, CollectionsResponseModel.Record>()
    /**
     * Seeded with empty text and no filter, so the first observer of collection triggers an
     * unfiltered load.
     */
    private val queryLiveData = MutableLiveData<Pair<String, Map<FilterItem, ItemListDataHolder>>>().apply {
        value = Pair("", LinkedHashMap())
    }

    /**
     * switchMap drops the previous repository source whenever a new pair arrives, so only the
     * latest query's results are emitted.
     */
    val collection: LiveData<Resource<List<CollectionDataHolder>>> = queryLiveData.switchMap {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            val repositoryResult = repo.load(viewModelScope, it.first, it.second)
            repositoryResult.switchMap {
                // The selected keys are copied per repository emission, so selecting an item later
                // does not change holders already emitted until the next emission.
                val selected = selectedMap.keys.toSet()
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    // Each holder gets positionState computed from the list size and its index;
                    // for three records the indexes are 0, 1 and 2. Status and message pass
                    // through unchanged, and null data stays null.
                    emit(Resource(it.status, it.data?.mapIndexed { index, record ->
                        CollectionDataHolder(
                                record,
                                positionState(it.data.size, index),
                                selected.contains(record.pelak)
                        )
                    }, it.message))
                }
            }

        }
    }

    val selectedCollections get() = selectedMap

    fun filter(filter: Map<FilterItem, ItemListDataHolder>) {
        // Keeps the current search text and swaps in the new filter; if there is no current value,
        // nothing is posted.
        queryLiveData.value?.let { pair ->
            queryLiveData.postValue(Pair(pair.first, filter))
        }
    }

    fun search(query: String) {
        queryLiveData.value?.let { pair ->
            queryLiveData.postValue(Pair(query, pair.second))
        }
    }

    fun loadMore() = repo.loadMore(viewModelScope)
    fun retry() {
        // Reposting the unchanged pair still counts as a new value for switchMap, so the load runs
        // again.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    fun setPreSelected(selectedMap: HashMap<String, CollectionsResponseModel.Record>) {
        // Merges into the existing map, and entries with an already present pelak are overwritten.
        selectedCollections.putAll(selectedMap)
    }

    fun selectItem(dataHolder: CollectionDataHolder) {
        selectedCollections[dataHolder.data.pelak] = dataHolder.data
    }

    fun deselectItem(dataHolder: CollectionDataHolder) {
        // Removing a pelak that is not present leaves the map unchanged.
        selectedCollections.remove(dataHolder.data.pelak)
    }
}
