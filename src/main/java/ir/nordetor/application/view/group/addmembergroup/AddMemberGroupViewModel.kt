/*
 * Keeps the current search text and filter map together in one LiveData pair, and each new value
 * of that pair starts a fresh repository load. The load's results are rebuilt on the Default
 * dispatcher into data holders that carry each person's list position and whether their personCode
 * is in the selection set. The screen edits and reads that selection set directly through the
 * select, deselect and preselect calls. Retrying reposts the same pair to force a reload, and
 * paging goes straight to the repository.
 */
package ir.nordetor.application.view.group.addmembergroup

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
import ir.nordetor.application.model.remote.group.dataholder.AddMemberGroupDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.positionState
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class AddMemberGroupViewModel : ViewModel {
    private lateinit var repo: PersonRepository

    constructor(context: Context) {
        this.repo = PersonRepository(PreferenceManager.getInstance(context))
    }

    /**
     * Pair of search text and filter map; any change here re-runs the load in people.
     */
    private val queryLiveData = MutableLiveData<Pair<String, Map<FilterItem, ItemListDataHolder>>>()

    init {
        // Seeded so that search, filter and retry, which act only when a value exists, work from
        // the first call.
        queryLiveData.value = Pair("", mutableMapOf())
    }

    /**
     * Holds personCode values; it is read only when a list is rebuilt, so later select or deselect
     * calls leave already emitted items unchanged.
     */
    private val selectedSet = mutableSetOf<String>()

    // Wraps each loaded record with its list position and its current selection state
    private val people: LiveData<Resource<List<AddMemberGroupDataHolder>>> = queryLiveData.switchMap {
        if (it == null) AbsentLiveData.create() else repo.load(viewModelScope, it.first, filter = it.second).switchMap { input ->
            liveData(context = viewModelScope.coroutineContext + Dispatchers.Default) {
                emit(
                    Resource(
                        status = input.status,
                        data = input.data?.mapIndexed { index, it ->
                            AddMemberGroupDataHolder(
                                data = it,
                                positionState = positionState(input.data.size, index),
                                isChecked = selectedSet.contains(it.personCode)
                            )
                        },
                        message = input.message
                    )
                )
            }
        }
    }

    fun getPeople() = people

    fun search(query: String) {
        queryLiveData.value?.let {
            // Keeps the current filter and replaces only the text; postValue delivers the change
            // later on the main thread.
            queryLiveData.postValue(Pair(query, it.second))
        }
    }

    fun filter(filter: Map<FilterItem, ItemListDataHolder>) {
        queryLiveData.value?.let {
            queryLiveData.postValue(Pair(it.first, filter))
        }
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Posting the same pair again still notifies observers, so switchMap starts a new load.
        queryLiveData.value?.let { queryLiveData.postValue(it) }
    }

    /**
     * Returns the live mutable set itself, so callers see later selections.
     */
    fun getSelectedPeople() = selectedSet

    fun setPreSelectedSkills(selectedSet: Set<String>) {
        // Adds to any existing selection rather than replacing it.
        this.selectedSet.addAll(selectedSet)
    }

    fun selectItem(dataHolder: AddMemberGroupDataHolder) {
        selectedSet.add(dataHolder.data.personCode)
    }

    fun deselectItem(dataHolder: AddMemberGroupDataHolder) {
        selectedSet.remove(dataHolder.data.personCode)
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds this type whatever modelClass asks for.
            return AddMemberGroupViewModel(context) as T
        }
    }
}
