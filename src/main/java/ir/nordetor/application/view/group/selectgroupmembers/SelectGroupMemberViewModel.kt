/*
 * Holds the search query, the paged member results and the user's selection for one group. Query
 * changes flow through SelectGroupMemberSwitchMap into the repository. Rows are flagged from
 * selectedPeople, which maps a mobile's first phone to a person code and which the selection
 * methods change directly.
 */
package ir.nordetor.application.view.group.selectgroupmembers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder

@Suppress("UNUSED_LAMBDA_EXPRESSION")
class SelectGroupMemberViewModel(context: Context, groupId: String) : ViewModel() {

    internal val repo = PersonRepository(PreferenceManager.getInstance(context))
    private val queryLiveData = MutableLiveData<String>()
    val people: LiveData<Resource<List<SelectGroupMemberDataHolder>>>

    private val selectedMap = mutableMapOf<String, String>()
    /**
     * selectedPeople is the same map object as selectedMap, so writes through either name are
     * shared.
     */
    val selectedPeople = selectedMap

    init {
        { queryLiveData.value = "" }()
        people = Transformations.switchMap(queryLiveData, SelectGroupMemberSwitchMap(this, groupId))
    }

    /**
     * postValue lets this be called off the main thread; the new query is delivered later on the
     * main thread.
     */
    fun search(query: String) {
        if (queryLiveData.value != null)
            queryLiveData.postValue(query)
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Re-posting the same query makes switchMap call apply again and start a fresh load.
        val lastValue = queryLiveData.value
        if (lastValue != null)
            queryLiveData.postValue(lastValue)
    }

    fun selectItem(dataHolder: SelectGroupMemberDataHolder) {
        // Selecting the same phone key twice keeps only the latest person code.
        selectedPeople[dataHolder.data.mobile.firstPhoneOccurrence()] = dataHolder.data.personCode
    }

    fun deselectItem(dataHolder: SelectGroupMemberDataHolder) {
        selectedPeople.remove(dataHolder.data.mobile.firstPhoneOccurrence())
    }

    fun clearSelectionAndSearch() {
        selectedMap.clear()
        // This uses setValue, so it must run on the main thread.
        queryLiveData.value = ""
    }

    // Keeps loading pages while the server has more, then selects every loaded person
    fun selectAll() {
        people.observeForever(object : Observer<Resource<List<SelectGroupMemberDataHolder>>> {
            override fun onChanged(it: Resource<List<SelectGroupMemberDataHolder>>) {
                // Each non-error emission while more pages remain requests the next page and
                // waits. An error or the last page ends the loop with whatever data that emission
                // carries.
                if (it.status != Status.ERROR && repo.hasMore()) {
                    loadMore()
                    return
                }
                people.removeObserver(this)
                it.data?.forEachIndexed { _, dataHolder ->
                    selectedPeople[dataHolder.data.mobile.firstPhoneOccurrence()] =
                        dataHolder.data.personCode
                }
                repo.trigger()
            }
        })
    }

    fun deselectAll() {
        selectedMap.clear()
        repo.trigger()
    }

    class Factory(private val context: Context, private val groupId: String) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            (SelectGroupMemberViewModel(context, groupId)) as T
    }
}
