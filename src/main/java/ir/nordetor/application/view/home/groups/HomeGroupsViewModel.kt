/*
 * Exposes the groups of one type as LiveData, filtered by a search query. Each value set in
 * queryLiveData makes the switchMap call repo.load again. Each repository result is then filtered
 * by name, ordered by isPin and wrapped in GroupDataHolder on a background dispatcher. search and
 * retry only push a value into queryLiveData, which restarts this chain.
 */
package ir.nordetor.application.view.home.groups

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
import ir.nordetor.application.model.remote.home.dataholder.GroupDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PostponeOperation
import kotlinx.coroutines.Dispatchers

class HomeGroupsViewModel(
    context: Context,
    groupType: String
) : ViewModel() {

    class Factory(private val context: Context, private val groupType: String) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds a HomeGroupsViewModel from the stored context and
         * groupType.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HomeGroupsViewModel(context, groupType) as T
        }
    }

    internal val repo: UserGroupRepository

    /**
     * Runs before the groups initializer, so repo is set before any switchMap lambda can call it.
     */
    init {
        val pref = PreferenceManager.getInstance(context)
        repo = UserGroupRepository(pref)
    }

    private val queryLiveData = MutableLiveData<String>()

    /**
     * Seeds an empty query so the first observer of groups triggers a load, and "" is contained in
     * every name.
     */
    init {
        queryLiveData.value = ""
    }

    val groups: LiveData<Resource<List<GroupDataHolder>>> =
        Transformations.switchMap(queryLiveData) { query ->
            if (query == null) {
                AbsentLiveData.create()
            } else {
                Transformations.switchMap(repo.load(viewModelScope, groupType)) {

                    // Matching is case-sensitive, and sortedWith is stable, so groups with equal
                    // isPin keep repository order: for example, [A unpinned, B pinned, C pinned]
                    // becomes [B, C, A].
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        // Keep groups whose name contains the query, pinned groups first
                        emit(
                            Resource(
                                it.status,
                                it.data?.filter { p ->
                                    p.groupName.contains(
                                        query
                                    )
                                }?.sortedWith(
                                    kotlin.Comparator { t, t2 ->
                                        return@Comparator t2.isPin.compareTo(t.isPin)
                                    })?.map { GroupDataHolder(it, PostponeOperation(5000L, 5L)) },
                                it.message
                            )

                        )
                    }
                }

            }

        }

    /***
     * Runs the search again with the given query.
     */
    fun search(query: String) {
        if (queryLiveData.value != null)
            // postValue is asynchronous, so if several calls arrive before the main thread runs,
            // only the last query is delivered.
            queryLiveData.postValue(query)
    }


    /***
     * Reloads the groups for the current query.
     */
    fun retry() {
        queryLiveData.value?.let {
            // Reposting the same query still notifies the switchMap, which calls repo.load again.
            queryLiveData.postValue(it)
        }
    }
}
