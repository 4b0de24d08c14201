/*
 * Supplies the gender list for the bottom sheet: entries loaded from DataValueRepository under the
 * key "sex" are filtered by the current search text and mapped to ItemListDataHolder rows. Each
 * new value on queryLiveData runs the switchMap chain again, which calls repo.load and rebuilds
 * the list; search and retry both feed that query.
 */
package ir.nordetor.application.view.filter.bottomsheet.gender

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.DataValueRepository
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class GenderListBottomSheetViewModel : ItemListBottomSheetViewModel() {
    private val repo: DataValueRepository = DataValueRepository()
    private val queryLiveData = MutableLiveData<String>()

    override val liveData: LiveData<Resource<List<ItemListDataHolder>>>

    init {
        // Seeds a starting query so the list loads as soon as liveData is observed, before any
        // search is typed.
        queryLiveData.value = ""
        liveData = Transformations.switchMap(queryLiveData) { query ->
            if (query == null) {
                AbsentLiveData.create()
            } else {
                Transformations.switchMap(repo.load(viewModelScope, "sex")) {
                    // Filtering runs on Dispatchers.Default, and entries with a null name are
                    // dropped. Status and message pass through unchanged, so a loading or error
                    // state still reaches the UI, with null data when the repository has none.
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        emit(
                            Resource(
                                it.status,
                                it.data?.filter { data -> data.name?.contains(query) ?: false }
                                    ?.map { data -> ItemListDataHolder(data.id!!, data.name!!) },
                                it.message
                            )
                        )
                    }
                }
            }
        }
    }

    override fun search(query: String) {
        queryLiveData.postValue(query)
    }

    override fun loadMore() {
        // no need to load more data
    }

    /**
     * Re-posts the last query so the switchMap chain calls repo.load again.
     */
    override fun retry() {
        queryLiveData.value?.let { search(it) }
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GenderListBottomSheetViewModel() as T
        }

    }

}
