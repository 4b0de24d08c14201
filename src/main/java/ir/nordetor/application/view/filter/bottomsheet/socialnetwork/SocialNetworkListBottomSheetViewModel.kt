/*
 * Drives the social network sheet: search and retry post to queryLiveData, switchMap passes each
 * value to RepoSwitchFunction, and the filtered result is exposed as liveData.
 */
package ir.nordetor.application.view.filter.bottomsheet.socialnetwork

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ir.nordetor.application.logic.repository.DataValueRepository
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class SocialNetworkListBottomSheetViewModel : ItemListBottomSheetViewModel() {

    internal val repo: DataValueRepository = DataValueRepository()
    private val queryLiveData: MutableLiveData<String> = MutableLiveData()

    override val liveData: LiveData<Resource<List<ItemListDataHolder>>>

    init {
        // Seeding an empty query makes the first observation load every named record.
        queryLiveData.value = ""
        liveData = Transformations.switchMap(queryLiveData, RepoSwitchFunction(this))
    }

    override fun retry() {
        // Reposting the current query triggers switchMap again, which starts a new repository
        // load.
        queryLiveData.value?.let {
            queryLiveData.postValue(it)
        }
    }

    override fun search(query: String) {
        // postValue hands the query to the main thread, so search may be called from any thread.
        queryLiveData.postValue(query)
    }

    override fun loadMore() {
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SocialNetworkListBottomSheetViewModel() as T
        }
    }
}
