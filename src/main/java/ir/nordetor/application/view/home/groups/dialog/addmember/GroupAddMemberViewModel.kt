/*
 * Loads the groups of one type from UserGroupRepository and filters them by a text query. Each new
 * query reloads from the repository. The matching records are filtered off the main thread,
 * ordered by isPin descending, and each is wrapped in a GroupAddMemberDataHolder. The result is
 * emitted with the load's original status and message. The init block sets an empty query, so the
 * full list appears as soon as groups is observed.
 */
package ir.nordetor.application.view.home.groups.dialog.addmember

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.UserGroupRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.GroupAddMemberDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource

import kotlinx.coroutines.Dispatchers

class GroupAddMemberViewModel(context: Context, groupType: String): ViewModel() {
    internal val repo: UserGroupRepository = UserGroupRepository(PreferenceManager.getInstance(context))
    private val queryLiveData = MutableLiveData<String>()

    /**
     * Filtering is case-sensitive: the query "ab" keeps "Lab" but drops "AB". When the load has no
     * data, records is null, but the status and message still pass through.
     */
    val groups: LiveData<Resource<List<GroupAddMemberDataHolder>>> = Transformations.switchMap(queryLiveData) { search ->
        when {
            search == null -> AbsentLiveData.create()
            else -> Transformations.switchMap(repo.load(viewModelScope, groupType)) {
                liveData(
                    viewModelScope.coroutineContext + Dispatchers.Default
                ) {
                    val records =
                        it.data?.filter {
                            it.groupName.contains(search)
                        }?.sortedByDescending { it.isPin }?.map { record ->
                            GroupAddMemberDataHolder(record)
                        }
                    emit(
                        Resource(
                            it.status,
                            records,
                            it.message
                        )
                    )
                }
            }
        }
    }

    init {
        // An empty string is contained in every name, so this first query matches all groups.
        queryLiveData.value = ""
    }

    fun search(query: String) {
        if (queryLiveData.value != null)
            // postValue lets search be called from any thread. The new query reaches observers on
            // the main thread.
            queryLiveData.postValue(query)
    }

    fun retry() {
        // Reposting the current query makes switchMap run again, which calls repo.load again.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    /**
     * Lets ViewModelProvider build this view model with a context and a group type. The unchecked
     * cast holds only when GroupAddMemberViewModel is the class requested.
     */
    class Factory(private val context: Context, private val groupType: String) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GroupAddMemberViewModel(context, groupType) as T
        }
    }
}
