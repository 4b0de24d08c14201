/*
 * Turns a query string into the list LiveData. A null query returns AbsentLiveData.create()
 * without calling the repository. Any other string, including an empty one, starts
 * viewModel.repo.load in the view model's scope and maps its result through ResourceMapFunction.
 */
package ir.nordetor.application.view.filter.bottomsheet.collectioncategory

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class SearchSwitchMapFunction(val viewModel: CollectionCategoryListBottomSheetViewModel): Function<String?, LiveData<Resource<List<ItemListDataHolder>>>> {

    override fun apply(query: String?): LiveData<Resource<List<ItemListDataHolder>>> {
        if (query == null) {
            return AbsentLiveData.create()
        } else {
            // This inner switchMap remaps each Resource from load into a new LiveData and follows
            // only the latest one.
            return Transformations.switchMap(
                viewModel.repo.load(
                    viewModelScope = viewModel.viewModelScope,
                    query = query
                ),
                ResourceMapFunction(this@SearchSwitchMapFunction)
            )
        }
    }
}
