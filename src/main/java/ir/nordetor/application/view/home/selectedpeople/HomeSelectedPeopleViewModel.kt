/*
 * Turns a search query into a live list of selected people for the home screen. Each new query
 * value goes through switchMap to the repository's load call with selected set to "1". Every
 * result is then re-wrapped on a background dispatcher so each record gets its own
 * SelectedPersonDataHolder with a fresh PostponeOperation(5_000, 5). Because of this, a delete in
 * progress on an earlier holder does not carry over to a new emission. search and retry feed the
 * query, loadMore pages through the repository, and Factory supplies the Context.
 */
package ir.nordetor.application.view.home.selectedpeople

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.SelectedPersonDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PostponeOperation
import kotlinx.coroutines.Dispatchers

class HomeSelectedPeopleViewModel(context: Context) : ViewModel() {

    /**
     * Change values of this property to trigger new searches.
     */
    private val queryLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * Search results of the current query, wrapped as selected-person data holders.
     */
    val people: LiveData<Resource<List<SelectedPersonDataHolder>>>

    private val repo: PersonRepository = PersonRepository(PreferenceManager.getInstance(context))

    init {
        // Starting with an empty string makes the switchMap below run a first load as soon as the
        // ViewModel is created.
        queryLiveData.value = ""
        people = queryLiveData.switchMap { input ->
            if (input == null) {
                AbsentLiveData.create()
            } else {
                repo.load(
                    viewModelScope,
                    input,
                    selected = "1"
                ).switchMap {
                    // The mapping runs on Dispatchers.Default inside viewModelScope, so it stops
                    // when the ViewModel is cleared.
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        val personDataHolders =
                            it.data?.map { record ->
                                SelectedPersonDataHolder(
                                    record,
                                    PostponeOperation(5_000, 5)
                                )
                            }
                        // Status and message pass through unchanged, and the list stays null
                        // whenever the repository gives no data.
                        emit(Resource(it.status, personDataHolders, it.message))
                    }
                }
            }
        }
    }

    fun search(query: String) {
        if (queryLiveData.value != null) {
            queryLiveData.postValue(query)
        }
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Posting the same query again still counts as a new value, so switchMap calls repo.load
        // again.
        val cachedSource = queryLiveData.value
        if (cachedSource != null) {
            queryLiveData.postValue(cachedSource)
        }
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeSelectedPeopleViewModel(context) as T
    }

}
