/*
 * Holds the search state for the send-message list and the people the user has picked. A (query,
 * filter) pair in queryLiveData drives people: each new pair makes the repository load, and each
 * repository emission is rebuilt on Dispatchers.Default into data holders with a position state
 * and a checked flag. The checked flag comes from selectedMap, which is keyed by the first phone
 * number in a person's mobile field and holds their person code. Because flags are computed only
 * when the repository emits, methods that change the selection call repo.trigger to refresh them.
 */
package ir.nordetor.application.view.nearby.sendmessage

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.nearby.dataholder.SendMessageDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.view.base.positionState
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class SendMessageViewModel(
    context: Context,
    query: String,
    private val filter: Map<FilterItem, ItemListDataHolder>,
    location: LatLng?
) : ViewModel() {

    /**
     * The repository is built here from the preference singleton rather than passed in.
     */
    internal val repo =
        PersonRepository(PreferenceManager.getInstance(context))
    private val queryLiveData = MutableLiveData<Pair<String, Map<FilterItem, ItemListDataHolder>>>()

    /**
     * selectedPeople below is this same map object, so writes through either name are shared.
     */
    internal val selectedMap = mutableMapOf<String, String>()
    val people: LiveData<Resource<List<SendMessageDataHolder>?>>
    val selectedPeople: MutableMap<String, String> = selectedMap

    init {
        queryLiveData.value =
            query to filter
        // switchMap drops the previous load's LiveData whenever a new pair is set.
        people = queryLiveData.switchMap {
            if (it == null)
                AbsentLiveData.create<Resource<List<SendMessageDataHolder>?>>()
            else {
                val query = it.first
                val filter = it.second
                // LatLng(35.7, 51.4) gives "35.7,51.4", and a null location gives "null,null".
                val location = "${location?.latitude},${location?.longitude}"
                repo.load(
                    viewModelScope,
                    query,
                    location = location,
                    filter = filter
                ).switchMap { response ->
                    val selected = selectedMap.keys.toSet()
                    // The selected keys are copied when the response arrives, so later selection
                    // changes appear only after the next emission.
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        emit(
                            Resource<List<SendMessageDataHolder>?>(
                                status = response.status,
                                data = response.data?.mapIndexed { i, person ->
                                    SendMessageDataHolder(
                                        person,
                                        response.data.size.positionState(i),
                                        selected.contains(person.mobile.firstPhoneOccurrence())
                                    )
                                },
                                message = response.message
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The filter always stays the one given at construction, and only the query text changes.
     */
    fun search(query: String) {
        if (queryLiveData.value != null) {
            queryLiveData.postValue(query to filter)
        }
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    /**
     * Reposting the same pair makes switchMap start a fresh load with unchanged arguments.
     */
    fun retry() {
        val last = queryLiveData.value
        if (last != null)
            queryLiveData.postValue(last)
    }

    /**
     * Selecting a second person with the same first number overwrites the stored person code.
     */
    fun selectItem(dataHolder: SendMessageDataHolder) {
        selectedPeople[dataHolder.data.mobile.firstPhoneOccurrence()] = dataHolder.data.personCode
    }

    fun deselectItem(dataHolder: SendMessageDataHolder) {
        selectedPeople.remove(dataHolder.data.mobile.firstPhoneOccurrence())
    }

    /**
     * setValue is used here, so this must run on the main thread.
     */
    fun clearSelectionAndSearch() {
        selectedMap.clear()
        queryLiveData.value =
            "" to filter
    }

    // Keeps loading pages while the server has more, then selects every loaded person.
    fun selectAll() {
        // observeForever never detaches on its own, so the observer removes itself when done.
        val observer = object : Observer<Resource<List<SendMessageDataHolder>?>> {
            override fun onChanged(resource: Resource<List<SendMessageDataHolder>?>) {
                // Each emission that is not an error while more pages remain requests the next
                // page.
                if (resource.status != Status.ERROR && repo.hasMore()) {
                    loadMore()
                } else {
                    // On an error or the last page, the observer detaches and marks every person
                    // in that emission.
                    people.removeObserver(this)
                    resource.data?.onEach { personDataHolder ->
                        selectedPeople[personDataHolder.data.mobile.firstPhoneOccurrence()] =
                            personDataHolder.data.personCode
                    }
                    // Makes the repository emit again so the checked flags are rebuilt.
                    repo.trigger()
                }
            }
        }
        // observeForever must be called on the main thread.
        people.observeForever(observer)
        loadMore()
    }

    /**
     * Clears the selection and triggers a re-emission so every checked flag turns off.
     */
    fun deselectAll() {
        selectedMap.clear()
        repo.trigger()
    }


    /**
     * Passes the constructor values through, because the view model needs arguments that the
     * default factory cannot supply.
     */
    class Factory(
        private val context: Context,
        private val query: String,
        private val filter: Map<FilterItem, ItemListDataHolder>,
        private val location: LatLng?
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored, so the factory always returns a SendMessageViewModel, and the
         * cast is unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SendMessageViewModel(context, query, filter, location) as T
        }
    }
}
