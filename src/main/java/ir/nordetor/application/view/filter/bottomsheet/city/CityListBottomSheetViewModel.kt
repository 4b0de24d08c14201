/*
 * Turns a search query into a list of city or village items by loading records from a repository.
 * Each value posted to queryLiveData starts a new repository load through switchMap, and the
 * result is mapped on a background dispatcher into ItemListDataHolder items. search posts new
 * queries, and retry re-posts the current query to run the same load again. loadMore passes paging
 * to the repository. The constructor is private, so instances come from Factory.
 */
package ir.nordetor.application.view.filter.bottomsheet.city

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.LocationCityRepository
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

import kotlinx.coroutines.Dispatchers

class CityListBottomSheetViewModel private constructor(
    private val provinceId: String? = null,
    private val isCity: Boolean = true
) : ItemListBottomSheetViewModel() {
    private val repo = LocationCityRepository()

    /**
     * Starts with an empty query, so a load runs as soon as liveData is first observed.
     */
    private val queryLiveData: MutableLiveData<String> = MutableLiveData("")


    /**
     * switchMap drops the previous query's source, so results from an older query stop reaching
     * observers.
     */
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> = queryLiveData.switchMap { query ->
        if (query == null) {
            AbsentLiveData.create<Resource<List<ItemListDataHolder>>>()
        } else {
            val call = repo.load(viewModelScope, provinceId, isCity, query)

            call.switchMap {
                // Mapping runs on Dispatchers.Default to keep list building off the main thread.
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    val status = it.status
                    val data = it.data
                    Log.v("CityListBottomSheetViewModel", data.toString())
                    // Map each record to a list item, using city or village fields depending on isCity
                    val listMap = data?.map { record ->
                        val cityId = if (isCity) record.cityId!! else record.villageId!!
                        // Every record must carry a non-null id and name for the chosen kind, or
                        // the !! throws.
                        val cityName = if (isCity) record.cityName!! else record.villageName!!
                        ItemListDataHolder(cityId, cityName)
                    }
                    // Status and message pass through unchanged, and null data gives a null list.
                    emit(Resource(status, listMap, it.message))
                }
            }
        }
    }

    override fun search(query: String) {
        // postValue can be called from any thread; if several posts arrive before the main thread
        // handles them, only the last is delivered.
        queryLiveData.postValue(query)
    }

    override fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    override fun retry() {
        // Setting an equal value still triggers switchMap, so the same query runs a fresh
        // repository load.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    class Factory(private val provinceId: String? = null, private val isCity : Boolean = true) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds CityListBottomSheetViewModel, so this factory only
         * suits that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CityListBottomSheetViewModel(provinceId, isCity) as T

    }

}
