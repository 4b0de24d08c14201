/*
 * Exposes the home category list as LiveData. A query string feeds a switchMap that asks
 * SkillRepository for skills and wraps each result as CategoryDataHolder items, keeping the
 * result's status and message. The query starts empty, so loading begins once categories is
 * observed. retry loads again, and loadMore asks the repository for further items.
 */
package ir.nordetor.application.view.home.categories

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.SkillRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.CategoryDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.Dispatchers

class HomeCategoriesViewModel(context: Context) : ViewModel() {

    private val repo: SkillRepository = SkillRepository(PreferenceManager.getInstance(context))

    private val queryLiveData = MutableLiveData<String>()

    init {
        queryLiveData.value = ""
    }

    /**
     * Each repository emission is converted on Dispatchers.Default, and a null data list stays
     * null rather than becoming empty.
     */
    val categories: LiveData<Resource<List<CategoryDataHolder>>> = Transformations.switchMap(queryLiveData) { input ->
        if (input == null)
            AbsentLiveData.create()
        else
            Transformations.switchMap(repo.load(viewModelScope, input)) { repoResult ->
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(Resource(repoResult.status,
                        repoResult.data?.map { skill -> CategoryDataHolder(skill) },
                        repoResult.message))
                }
            }
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Setting the current value again makes switchMap run, which calls repo.load once more.
        queryLiveData.value?.let { queryLiveData.value = it }
    }

    /**
     * This factory is needed because the view model takes a Context, which the default factory
     * cannot pass.
     */
    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeCategoriesViewModel(context) as T
    }


}
