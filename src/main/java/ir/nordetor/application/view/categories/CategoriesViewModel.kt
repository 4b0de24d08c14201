/*
 * Turns a search query into a live list of category holders for the UI. Each new query value
 * reloads from the repository. Each repository result is then remapped off the main thread into
 * CategoryDataHolder items, keeping its status and message. search and retry feed the query, and
 * loadMore goes straight to the repository.
 */
package ir.nordetor.application.view.categories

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
import ir.nordetor.application.model.remote.home.dataholder.CategoryDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.Dispatchers

class CategoriesViewModel(context: Context) : ViewModel() {

    val repo = SkillRepository(PreferenceManager.getInstance(context))

    private val queryLiveData = MutableLiveData<String>()

    init {
        // Seeding an empty query lets categories load as soon as they are observed, before any
        // search.
        queryLiveData.value = ""
    }

    /**
     * switchMap drops the previous query's source, so only results for the latest posted query
     * reach observers.
     */
    val categories: LiveData<Resource<List<CategoryDataHolder>>> = queryLiveData.switchMap {
        if (it == null) AbsentLiveData.create() else repo.load(viewModelScope, it)
                .switchMap { result ->
                    liveData(context = viewModelScope.coroutineContext + Dispatchers.Default) {
                        val list = result.data?.map {
                            return@map CategoryDataHolder(it)
                        }
                        // A null data list stays null; status and message pass through unchanged.
                        emit(Resource(result.status, list, result.message))
                    }
                }
    }

    fun search(query: String) {
        queryLiveData.postValue(query)
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Posting the same query again makes switchMap call repo.load once more.
        queryLiveData.value?.let { queryLiveData.postValue(it) }
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CategoriesViewModel(context) as T
        }
    }
}
