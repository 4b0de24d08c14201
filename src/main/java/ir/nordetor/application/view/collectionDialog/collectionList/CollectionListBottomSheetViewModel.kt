/*
 * Backs the collection picker, where each query posted to queryLiveData triggers a fresh
 * repository load. That result is filtered by name on a background dispatcher and re-emitted as
 * ItemListDataHolder rows that keep the original status and message. retry re-posts the last query
 * to restart the same pipeline. An empty query is seeded at construction so the full list loads as
 * soon as the result is observed.
 */
package ir.nordetor.application.view.collectionDialog.collectionList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

import kotlinx.coroutines.Dispatchers

class CollectionListBottomSheetViewModel : ItemListBottomSheetViewModel() {

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CollectionListBottomSheetViewModel() as T
        }
    }

    private val repo = CollectionListRepository()

    private val queryLiveData = MutableLiveData<String>()
    override fun search(query: String) {
        queryLiveData.postValue(query)
    }

    /**
     * Because the query is seeded with an empty string, value is normally non-null here, and
     * re-posting the same value makes switchMap start a new load.
     */
    override fun retry() {
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    override fun loadMore() {}

    // Loads all collections and keeps only those whose name contains the current query
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> =
        queryLiveData.switchMap { query ->
            query?.let {
                repo.load(
                    viewModelScope,
                    "main",
                    BuildConfigUtils.getClientName(),
                    null,
                    null,
                ).switchMap {
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        // Matching is a case-sensitive substring test, so the empty seed query
                        // keeps every item with a non-null name and drops items whose name is
                        // null; for example, query "Ar" keeps "Art" but not "art".
                        val data = it.data?.filter { item ->
                            item.name?.contains(query) ?: false
                        }?.map { item -> ItemListDataHolder(item.id!!, item.name!!) }
                        emit(
                            Resource<List<ItemListDataHolder>>(
                                it.status,
                                data,
                                it.message
                            )
                        )
                    }
                }
            } ?: AbsentLiveData.create()
        }.also {
            // The seed is set synchronously right after switchMap is attached, so the unfiltered
            // list loads once the LiveData gets an observer.
            queryLiveData.value = ""
        }
}
