/*
 * Supplies the management list to the bottom sheet. Each query pushed into queryLiveData reloads
 * the list through ManagementRepository, keeps only the items whose name contains the query, and
 * wraps them as ItemListDataHolder. The status and message of the Resource are passed through
 * unchanged. search and retry both work by posting into the query.
 */
package ir.nordetor.application.view.collectionDialog.management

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

class ManagementListBottomSheetViewModel : ItemListBottomSheetViewModel() {
  internal val repo = ManagementRepository()
  private val queryLiveData = MutableLiveData<String>()
  private val resultLiveData: LiveData<Resource<List<ItemListDataHolder>>>


  init {
    // Seeding the query lets the first observer trigger a load without waiting for search.
    queryLiveData.value = ""
    // Reloads the list for each query and keeps only the items whose name contains it
    this.resultLiveData =
      queryLiveData.switchMap { query ->
        if (query == null) {
          // A null query yields an absent source rather than a load.
          AbsentLiveData.create()
        } else {
          repo.load(viewModelScope, "modiriat").switchMap { resource ->
            liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
              // The match is case-sensitive. For example, the query "ab" keeps "abc" and "xab" but
              // drops "Ab", and items with a null name are dropped.
              emit(
                Resource(
                  resource.status,
                  resource.data?.filter { it.name?.contains(query) ?: false }?.map {
                    ItemListDataHolder(it.id!!, it.name!!)
                  },
                  resource.message
                )
              )
            }
          }
        }
      }
  }

  override val liveData: LiveData<Resource<List<ItemListDataHolder>>> get() = resultLiveData

  override fun search(query: String) {
    // postValue lets callers search from any thread, but the query only takes effect once it is
    // dispatched on the main thread.
    queryLiveData.postValue(query)
  }

  override fun retry() {
    // Re-posting the current query makes switchMap run again and start a fresh repository load.
    queryLiveData.value?.let {
      queryLiveData.postValue(it)
    }
  }

  /**
   * Left empty, so the list never pages.
   */
  override fun loadMore() {
  }

  class Factory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      @Suppress("UNCHECKED_CAST")
      return ManagementListBottomSheetViewModel() as T
    }
  }
}
