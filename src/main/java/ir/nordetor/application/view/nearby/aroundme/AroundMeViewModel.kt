/*
 * Loads the people around a location for a query and filter set, and wraps each person in a holder
 * that records where it sits in the list. The current query and filter are kept in queryLiveData.
 * Each value set there starts a repository load through switchMap, and the results are mapped on a
 * background dispatcher. retry re-posts the current value to run the load again, and loadMore
 * hands paging to the repository. Factory builds the model from the same four values.
 */
package ir.nordetor.application.view.nearby.aroundme

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.nearby.dataholder.AroundMeDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.positionState
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class AroundMeViewModel(
    context: Context,
    query: String,
    filter : Map<FilterItem, ItemListDataHolder>,
    location: LatLng?
) : ViewModel() {

    val repo = PersonRepository(PreferenceManager.getInstance(context))

    /**
     * Setting this pair, even to an equal value, triggers a new repository load.
     */
    private val queryLiveData = MutableLiveData<Pair<String, Map<FilterItem, ItemListDataHolder>>>()

    private val people : LiveData<Resource<List<AroundMeDataHolder>>> =
        queryLiveData.switchMap { p ->

            if (p == null)
                // A null pair produces an empty source instead of a load.
                AbsentLiveData.create()
            else {

                // Location is sent as a "latitude,longitude" string, for example 35.7 and 51.4
                // give "35.7,51.4".
                repo.load(viewModelScope, p.first,null,null,"${location?.latitude},${location?.longitude}", p.second).switchMap {
                    // The inner switchMap drops the previous mapping whenever the repository emits
                    // a new resource. Holders are built on Dispatchers.Default.
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        // Status and message are copied as they are, and null data stays null. For
                        // 3 people, positionState receives size 3 with indices 0, 1 and 2.
                        emit(
                            Resource(it.status,
                                it.data?.mapIndexed { i,person ->
                                    AroundMeDataHolder(person, positionState(it.data.size, i))
                                },it.message)
                        )
                    }
                }

            }

        }

    init {
        // The load starts only once people is observed, because switchMap is inactive until then.
        queryLiveData.setValue(Pair(query, filter))
    }

    fun getPeople() = people

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Posting the same pair again re-runs switchMap and calls repo.load anew. Nothing happens
        // if no value was ever set.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    class Factory(
        private val context: Context,
        private val query: String,
        private val filter : Map<FilterItem, ItemListDataHolder>,
        private val location: LatLng?
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Any requested class gets an AroundMeViewModel built from the stored arguments.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AroundMeViewModel(context, query, filter, location) as T
        }
    }

}
