/*
 * Defines what a bottom-sheet item list screen relies on: one observable stream of loaded rows,
 * plus retry, paging and search requests that feed that stream.
 */
package ir.nordetor.application.view.filter.bottomsheet.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

abstract class ItemListBottomSheetViewModel : ViewModel() {

    abstract val liveData: LiveData<Resource<List<ItemListDataHolder>>>

    abstract fun retry()

    abstract fun loadMore()

    abstract fun search(query: String)

}
