/*
 * Exposes a group's members as LiveData that reloads whenever the query LiveData changes. Each
 * query switches to a fresh repository load for the group, and each emitted Resource is mapped on
 * a background dispatcher into data holders with a position state and a delete operation. search
 * and retry both post to the query, while loadMore asks the repository for more within the
 * ViewModel's scope.
 */
package ir.nordetor.application.view.group.groupmembers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.db.group.dataholder.GroupMemberDataHolder
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.base.positionState
import kotlinx.coroutines.Dispatchers

class GroupMembersViewModel(context: Context, groupId: String) : ViewModel() {
    private val repo: PersonRepository = PersonRepository(PreferenceManager.getInstance(context))

    private val queryLiveData = MutableLiveData<String>()

    class Factory(
        private val context: Context,
        private val groupId: String
    ) : ViewModelProvider.NewInstanceFactory() {
        // A GroupMembersViewModel is returned whatever class is requested.
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GroupMembersViewModel(context, groupId) as T
        }
    }

    /**
     * Assigned in init, which runs after repo and queryLiveData exist because initializers and
     * init blocks run in declaration order.
     */
    val people:
            LiveData<Resource<List<GroupMemberDataHolder>>>
    fun search(
        query: String
    ) {
        if (queryLiveData.value == null) return
        // postValue delivers later on the main thread, so people switches to the new load
        // asynchronously.
        queryLiveData.postValue(query)
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    init {
        // Setting the value synchronously lets people load the empty-query result as soon as it is
        // observed.
        queryLiveData.value = ""
        people = queryLiveData.switchMap { query ->
            if (query == null)
                return@switchMap AbsentLiveData.create()

            return@switchMap (repo.load(viewModelScope, query, groupId))
                .switchMap {
                    // Wrap each record with its position in the list
                    liveData(context = viewModelScope.coroutineContext + Dispatchers.Default) {
                        // Status and message pass through unchanged, and a null data list stays
                        // null.
                        val data = it.data
                        emit(
                            Resource(
                                it.status, data?.mapIndexed { index, record ->
                                    GroupMemberDataHolder(
                                        data = record,
                                        positionState = positionState(data.size, index),
                                        deleteOperation = PostponeOperation(5000L, 5L)
                                    )
                                },
                                it.message
                            )
                        )
                    }
                }
        }
    }
    /**
     * Reposting the current query makes switchMap run again, calling repo.load afresh.
     */
    fun retry() {
        val listValue = queryLiveData.value
        if (listValue != null) {
            queryLiveData.postValue(listValue)
        }
    }
}
