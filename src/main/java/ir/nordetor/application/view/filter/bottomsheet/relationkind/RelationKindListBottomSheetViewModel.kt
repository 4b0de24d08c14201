/*
 * Supplies the relation kind bottom sheet with id/title rows from RelationKindRepository. The
 * query LiveData acts only as a trigger: it is set to an empty string at construction and
 * re-posted by retry. Each change makes switchMap call repo.load with the same fixed arguments and
 * map the returned Resource into ItemListDataHolder rows. Searching and paging do nothing here.
 */
package ir.nordetor.application.view.filter.bottomsheet.relationkind

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.RelationKindRepository
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class RelationKindListBottomSheetViewModel : ItemListBottomSheetViewModel() {

    private val repo = RelationKindRepository()

    private val queryLiveData = MutableLiveData<String>()
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> = queryLiveData.switchMap { query ->
        if (query == null) {
            AbsentLiveData.create()
        } else {
            // The query value is not passed on, so every trigger requests the same list from the
            // repository.
            repo.load(viewModelScope, "1", "2").switchMap { resource ->
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(
                        Resource(
                            status = resource.status,
                            data = resource.data?.map {
                                // Throws if a relation kind arrives with a null id or name,
                                // because of the !! operators.
                                ItemListDataHolder(
                                    id = it.relationKindId!!,
                                    title = it.relationKindName!!
                                )
                            },
                            message = resource.message,
                        )
                    )
                }
            }
        }
    }

    init {
        queryLiveData.value = ""
    }

    /**
     * Calls to search and loadMore have no effect; this list is neither filtered nor paged.
     */
    override fun search(query: String) {}

    override fun loadMore() {}

    /**
     * Re-posting the unchanged value still reruns switchMap, so the list is requested again.
     */
    override fun retry() {
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds this view model through an unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RelationKindListBottomSheetViewModel() as T
        }
    }
}
