/*
 * Filters one repository emission of data-value records down to list items whose names contain a
 * fixed query, and is reapplied by switchMap to every new emission.
 */
package ir.nordetor.application.view.filter.bottomsheet.socialnetwork

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.response.datavalues.DataValuesResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.Dispatchers

class QuerySwitchFunction(
    private val query: String,
    private val outer: RepoSwitchFunction
) : Function<Resource<List<DataValuesResponseModel.Record>>, LiveData<Resource<List<ItemListDataHolder>>>> {

    override fun apply(resource: Resource<List<DataValuesResponseModel.Record>>): LiveData<Resource<List<ItemListDataHolder>>> {
        // The work runs on Dispatchers.Default and is cancelled with the view model's scope.
        return liveData(outer.model.viewModelScope.coroutineContext + Dispatchers.Default){
            // keep only records whose name contains the query, mapped to list items
            val locale = resource
                .data
                ?.filter { it.name?.contains(query) == true }
                ?.map { ItemListDataHolder(it.id!!, it.name!!) }
            // Status and message pass through, so loading or error states arrive with null data.
            val res = Resource(resource.status, locale, resource.message)
            emit(res)
        }
    }
}
