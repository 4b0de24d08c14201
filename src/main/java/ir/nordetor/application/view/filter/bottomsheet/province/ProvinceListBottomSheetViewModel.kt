/*
 * Turns a search query into id/title rows for the province bottom sheet. Each query placed in
 * queryLiveData makes switchMap ask LocationProvinceRepository for provinces. Each Resource the
 * repository returns is remapped into ItemListDataHolder rows, with its status and message kept.
 * An empty query is set at construction, so the first observer gets a load straight away; search,
 * retry and loadMore then steer the same repository.
 */
package ir.nordetor.application.view.filter.bottomsheet.province

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.LocationProvinceRepository
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class ProvinceListBottomSheetViewModel : ItemListBottomSheetViewModel() {

    private val repo = LocationProvinceRepository()

    private val queryLiveData = MutableLiveData<String>()
    /**
     * switchMap drops the previous repository source when a new query arrives, so only the latest
     * query's results reach the view.
     */
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> = queryLiveData.switchMap { query ->
        if (query == null) {
            AbsentLiveData.create<Resource<List<ItemListDataHolder>>>()
        } else {
            repo.load(viewModelScope, query).switchMap { resource ->
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(
                        Resource(
                            status = resource.status,
                            data = resource.data?.map {
                                // Both fields use !!, so a province with a null id or name throws
                                // while it is being mapped.
                                ItemListDataHolder(
                                    id = it.provinceId!!,
                                    title = it.provinceName!!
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

    override fun loadMore() = repo.loadMore(viewModelScope)

    override fun search(query: String) {
        queryLiveData.postValue(query)
    }

    override fun retry() {
        // Posting the current query again makes switchMap call repo.load anew, even though the
        // value has not changed.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds this view model; the cast is unchecked.
            return ProvinceListBottomSheetViewModel() as T
        }
    }
}
