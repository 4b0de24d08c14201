/*
 * Drives the collection-category list from one query value. Each value set on queryLiveData is
 * switch-mapped through SearchSwitchMapFunction into a repository load, and the result is exposed
 * as liveData. Both search and retry work only by posting to that query, so the view just observes
 * liveData.
 */
package ir.nordetor.application.view.filter.bottomsheet.collectioncategory

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ir.nordetor.application.logic.repository.CollectionCategoryRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class CollectionCategoryListBottomSheetViewModel(context: Context): ItemListBottomSheetViewModel() {
    internal val repo: CollectionCategoryRepository = CollectionCategoryRepository(
        PreferenceManager.getInstance(context)
    )

    /**
     * Starts as an empty string, so the first observer of liveData triggers a load with an empty
     * query before search is ever called.
     */
    private val queryLiveData = MutableLiveData<String>().apply {
        value = ""
    }

    override val liveData: LiveData<Resource<List<ItemListDataHolder>>> = Transformations.switchMap(
        queryLiveData,
        SearchSwitchMapFunction(this@CollectionCategoryListBottomSheetViewModel)
    )


    override fun search(query: String) {
        queryLiveData.postValue(query)
    }

    override fun loadMore() {
        //Nothing to do here...
    }

    override fun retry() {
        // Posting the same string again still emits, so switchMap starts a fresh load for the
        // current query.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    class Factory(private val context: Context): ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds this view model with the stored context.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CollectionCategoryListBottomSheetViewModel(context) as T
    }
}
