/*
 * Serves nearby people for a map from one LiveData pair of search text and filter map. search,
 * filter and retry post a pair, and the people switchMap starts a fresh repository load whose
 * records become holders with a parsed position and a distance from the fixed location. loadMore
 * and loadAll request further pages from the same repository.
 */
package ir.nordetor.application.view.nearby

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.nearby.dataholder.PersonOnMapDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.LocationUtils
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class NearByViewModel : ViewModel {

    /**
     * people must stay declared below this field, because property initializers run in textual
     * order.
     */
    private val queryLiveData = androidx.lifecycle.MutableLiveData<Pair<String, Map<FilterItem, ItemListDataHolder>>>()

    private lateinit var repo: PersonRepository



    constructor(context: Context, location: LatLng) : super() {
        this.location = location
        repo = PersonRepository(PreferenceManager.getInstance(context))
        // Seeds empty text with a default distance filter, so the first observer of people starts
        // a load at once.
        queryLiveData.value = Pair("", mapOf(FilterItem.DISTANCE to ItemListDataHolder("", "0,5000")))
    }

    /**
     * Keeps the current filters and replaces only the text. Nothing is posted while no pair is
     * set.
     */
    fun search (query: String) {
        queryLiveData.value?.let {
            queryLiveData.postValue(Pair(query, it.second))
        }
    }

    fun filter (filter: Map<FilterItem, ItemListDataHolder>) {
        queryLiveData.value?.let {
            queryLiveData.postValue(Pair(it.first, filter))
        }
    }

    /**
     * Each new pair drops the previous load and follows a new repo.load result, with the location
     * sent as "latitude,longitude".
     */
    val people: LiveData<Resource<List<PersonOnMapDataHolder>>> = Transformations.switchMap(queryLiveData) {search->
        search?.let {
            Transformations.switchMap(repo.load(viewModelScope,
                    search.first,
                    location = "${location.latitude},${location.longitude}"
                ,filter = search.second)) {
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(Resource(it.status, it.data?.map {
                        // A geoPoint of "35.7,51.4" becomes LatLng(35.7, 51.4). A null geoPoint
                        // gives a null position and so a null distance.
                        val position = it.geoPoint?.split(",")?.let {
                            LatLng(it[0].toDouble(), it[1].toDouble())
                        }
                        // distance from the given location, only when the record has a position
                        PersonOnMapDataHolder(it, position, position?.let { LocationUtils.calculateDistance(location, it) })
                    }, it.message))
                }
            }
        }?:AbsentLiveData.create()
    }

    fun loadMore () {
        repo.loadMore(viewModelScope)
    }

    /**
     * Reposts the unchanged pair. LiveData still notifies on an equal value, so the switchMap
     * restarts the load.
     */
    fun retry () {
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }


    private lateinit var location: LatLng

    // keeps loading pages while the server has more, then stops observing
    fun loadAll () {
        // observeForever may deliver the current value at once, so this callback can run before
        // the loadMore below. On an error, or when no pages remain, it detaches and calls
        // repo.trigger.
        val o = object: Observer<Resource<List<PersonOnMapDataHolder>>> {
            override fun onChanged(resource: Resource<List<PersonOnMapDataHolder>>) {
                if (resource.status != Status.ERROR && repo.hasMore()) {
                    loadMore()
                } else {
                    people.removeObserver(this)
                    repo.trigger()
                }
            }
        }
        people.observeForever(o)
        loadMore()
    }

    class Factory: ViewModelProvider.NewInstanceFactory {
        private val context: Context
        private val location: LatLng
        constructor(context: Context, location: LatLng) {
            this.context = context
            this.location = location
        }
        /**
         * The cast is unchecked, so any requested class gets a NearByViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NearByViewModel(context, location) as T
        }
    }
}
