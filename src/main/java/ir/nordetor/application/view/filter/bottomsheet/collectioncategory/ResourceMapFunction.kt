/*
 * Converts a repository Resource of category records into a Resource of list items. It keeps the
 * status and message and flattens every record's children into a single list of id and title
 * holders.
 */
package ir.nordetor.application.view.filter.bottomsheet.collectioncategory

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.remote.response.datavalues.CollectionCategoryResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

import kotlinx.coroutines.Dispatchers

class ResourceMapFunction(private val searchFunction: SearchSwitchMapFunction): Function<Resource<List<CollectionCategoryResponseModel.Record>>, LiveData<Resource<List<ItemListDataHolder>>>> {

    /**
     * The emitting block runs on Dispatchers.Default inside the view model's coroutine context, so
     * the mapping stays off the main thread.
     */
    override fun apply(input: Resource<List<CollectionCategoryResponseModel.Record>>): LiveData<Resource<List<ItemListDataHolder>>> =
        liveData (
            context = searchFunction.viewModel.viewModelScope.coroutineContext + Dispatchers.Default
        ) {
            // Example: record A with children x and y, plus record B with null children, gives [x,
            // y], and B adds nothing. Null data stays null rather than becoming an empty list.
            emit(
                Resource(
                    status = input.status,
                    data = input.data?.flatMap { record ->
                        record.children?.map { child ->
                            ItemListDataHolder(
                                id = child.id,
                                title = child.name
                            )
                        }?: listOf()
                    },
                    message = input.message
                )
            )
        }
}
