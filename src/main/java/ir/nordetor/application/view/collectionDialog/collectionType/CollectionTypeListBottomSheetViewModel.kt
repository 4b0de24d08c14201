/*
 * Supplies the collection-type list as LiveData by loading entries from ManagementRepository and
 * filtering them by the current search text. Each value set on queryLiveData re-runs the outer
 * switchMap, which starts a new repository load. The inner switchMap maps each load result into
 * ItemListDataHolder rows and keeps the repository's status and message.
 */
package ir.nordetor.application.view.collectionDialog.collectionType

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.collectionDialog.management.ManagementRepository
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class CollectionTypeListBottomSheetViewModel : ItemListBottomSheetViewModel() {

    val repo = ManagementRepository()

    private val queryLiveData = MutableLiveData<String>()
    /**
     * Filtering uses a case-sensitive contains, so an empty query keeps every entry with a
     * non-null name, and entries with a null name are dropped. For example, names Alpha and Beta
     * with query "et" keep only Beta.
     */
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> =
        Transformations.switchMap(queryLiveData) { query ->
            if (query == null) {
                AbsentLiveData.create()
            } else {
                Transformations.switchMap(repo.load(viewModelScope, "majmooehType")) { list ->
                    liveData(context = viewModelScope.coroutineContext + Dispatchers.Default) {
                        emit(
                            Resource(list.status, list.data
                                ?.filter { it.name?.contains(query) ?: false }
                                ?.map { ItemListDataHolder(id = it.id!!, title = it.name!!) },
                                list.message)
                        )
                    }
                }
            }
        }

    init {
        // Seeding an empty query makes the sheet show the full list before any search is typed.
        queryLiveData.value = ""
    }

    override fun loadMore() {
    }

    override fun search(query: String) {
        queryLiveData.postValue(query)
    }

    override fun retry() {
        // Re-posting the current query fires the switchMap again and so starts a fresh repository
        // load.
        queryLiveData.value?.let { queryLiveData.postValue(it) }
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CollectionTypeListBottomSheetViewModel() as T
        }
    }
}
