/*
 * Loads skill categories from SkillRepository and exposes them as bottom-sheet rows. Every new
 * query value switches to a fresh repository load, whose Resource is mapped into
 * ItemListDataHolder rows that keep its status and message. search and retry both push into the
 * query, while loadMore asks the repository for the next page directly.
 */
package ir.nordetor.application.view.filter.bottomsheet.category

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.SkillRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class CategoryListBottomSheetViewModel(context: Context) : ItemListBottomSheetViewModel() {

    private val repo = SkillRepository(PreferenceManager.getInstance(context))

    private val queryLiveData = MutableLiveData<String>()
    /**
     * switchMap drops the previous query's source, so only the latest load reaches observers.
     */
    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> =
        queryLiveData.switchMap { query ->
            query?.let {
                repo.load(viewModelScope, query).switchMap { resource ->
                    liveData(context = viewModelScope.coroutineContext + Dispatchers.Default) {
                        emit(
                            Resource<List<ItemListDataHolder>>(
                                resource.status,
                                resource.data?.map { item ->
                                    ItemListDataHolder(
                                        item.skillId,
                                        item.skillName
                                    )
                                },
                                resource.message
                            )
                        )
                    }
                }
            } ?: AbsentLiveData.create()
        }

    init {
        // An empty query starts the first load as soon as liveData is observed.
        queryLiveData.value = ""
    }

    override fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    override fun search(query: String) {
        // postValue accepts calls from any thread; the switch takes effect later on the main
        // thread.
        queryLiveData.postValue(query)
    }

    override fun retry() {
        // Posting the unchanged query still counts as a new value, so switchMap calls repo.load
        // again.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and this view model is always built, so the unchecked cast
            // holds only when this class is requested.
            return CategoryListBottomSheetViewModel(context) as T
        }

    }

}
