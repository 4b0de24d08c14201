/*
 * Turns loaded categories into a flat list of child items for the bottom sheet, driven by a query.
 * Each new query value re-runs an outer switchMap, which calls repo.load. An inner switchMap maps
 * every resource the repository emits into a new Resource. That Resource keeps the same status and
 * message, and holds only the children of categories whose name contains the query. search and
 * retry both feed queryLiveData, so every list refresh goes through that one LiveData.
 */
package ir.nordetor.application.view.filter.filterCategory.child

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.filterCategory.FilterCategoryDC
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.filterCategory.FilterCategoryRepository
import kotlinx.coroutines.Dispatchers

class FilterCategoryChildViewModel(context: Context) : ItemListBottomSheetViewModel() {


    /**
     * The factory returns a FilterCategoryChildViewModel for any requested class and passes it the
     * stored context.
     */
    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FilterCategoryChildViewModel(context) as T
        }
    }

    /**
     * Each view model instance builds its own repository from the context it was given.
     */
    internal val repo: FilterCategoryRepository = FilterCategoryRepository(context)

    private val queryLiveData = MutableLiveData<String?>()
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>>


    init {
        // Setting a non-null value here starts the first load without waiting for a search call.
        queryLiveData.value = ""

        liveData = Transformations.switchMap(
            queryLiveData
        ) { query: String? ->
            if (query == null)
                // A null query loads nothing and yields the absent placeholder instead.
                AbsentLiveData.create()
            else {
                // Filtering runs on Dispatchers.Default inside viewModelScope, so it is cancelled
                // with the view model and stays off the main thread.
                Transformations.switchMap(repo.load(viewModelScope)) { resource ->
                    liveData(
                        viewModelScope.coroutineContext + Dispatchers.Default
                    ) {
                        // Keep categories whose name contains the query and flatten their children
                        emit(
                            Resource(
                                resource.status,
                                resource.data?.filter {
                                    // Categories with a null name are dropped, and the match is
                                    // case-sensitive.
                                    it.name?.contains(query) ?: false
                                }?.flatMap {
                                    // A category with null children adds nothing. A null child or
                                    // field turns into the text "null", because toString is called
                                    // on a nullable value.
                                    it.children?.map { child: FilterCategoryDC.Data.Record.Children? ->
                                        ItemListDataHolder(
                                            id = child?.skillId.toString(),
                                            title = child?.skillName.toString()
                                        )
                                    } ?: listOf()
                                },
                                resource.message
                            )
                        )
                    }
                }
            }

        }
    }


    override fun search(query: String) {
        // postValue lets callers search from any thread; the new query takes effect later on the
        // main thread.
        queryLiveData.postValue(query)
    }

    /**
     * The list is not paged, so there is nothing more to fetch.
     */
    override fun loadMore() {

    }

    override fun retry() {
        // Re-posting the same query makes the switchMap run again and call repo.load anew. A null
        // query is not re-posted.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }
}
