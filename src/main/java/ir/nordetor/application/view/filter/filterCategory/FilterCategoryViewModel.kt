/*
 * View model for the category bottom sheet, driven by a query LiveData. Each query value reloads
 * categories from the repository and turns every record whose name contains the query into an
 * ItemListDataHolder. The query starts empty, so the first load begins once liveData is observed.
 * search and retry push values into the query to start fresh loads.
 */
package ir.nordetor.application.view.filter.filterCategory

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

import kotlinx.coroutines.Dispatchers

class FilterCategoryViewModel(context: Context) : ItemListBottomSheetViewModel(){
    class Factory(
        private val context:Context
    ) : ViewModelProvider.NewInstanceFactory(){
        /**
         * Ignores modelClass and always builds a FilterCategoryViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FilterCategoryViewModel(context) as T
        }
    }

    internal val repo = FilterCategoryRepository(context)
    private val queryLiveData = MutableLiveData<String>()

    init {
        // Every non-null name contains the empty string, so the first result holds all named
        // categories.
        queryLiveData.value = ""
    }

    override val liveData : LiveData<Resource<List<ItemListDataHolder>>> =
        queryLiveData.switchMap { query ->
            query ?: return@switchMap AbsentLiveData.create()
            // Each query value triggers a new repository request, not just a local filter over
            // earlier data.
            repo.load(viewModelScope).switchMap { resource ->
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(
                        Resource(
                            status = resource.status,
                            data = resource.data?.filter { it.name?.contains(query) ?: false }?.map { ca ->
                                ca.children?.map { }
                                // Matching is case-sensitive: the query "sign" keeps a record
                                // named "Design" as a holder of its parentId and "Design", but
                                // "design" would not.
                                ItemListDataHolder(ca.parentId!!, ca.name!!)
                            },
                            message = resource.message,
                        )
                    )
                }
            }
        }


    override fun search(query: String) {
        // postValue lets search be called from any thread.
        queryLiveData.postValue(query)
    }

    override fun loadMore() {
    }

    override fun retry() {
        // Re-posting the current query re-runs the switchMap and so repeats the request.
        val list = queryLiveData.value
        if (list != null) {
            queryLiveData.postValue(list)
        }
    }

}
