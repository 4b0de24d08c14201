/*
 * Maps each search query to a filtered list: a null query yields AbsentLiveData, and any other
 * query loads the "socialnet_address" values through the view model's repository and filters each
 * emission with QuerySwitchFunction.
 */
package ir.nordetor.application.view.filter.bottomsheet.socialnetwork

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class RepoSwitchFunction(val model: SocialNetworkListBottomSheetViewModel) :
    Function<String, LiveData<Resource<List<ItemListDataHolder>>>> {
    override fun apply(query: String?): LiveData<Resource<List<ItemListDataHolder>>> {
        return if (query == null) {
            AbsentLiveData.create()
        } else {
            // A fresh load starts for every query value, including the same query reposted by
            // retry.
            Transformations.switchMap(
                model.repo.load(
                    model.viewModelScope,
                    "socialnet_address"
                ), QuerySwitchFunction(query, this)
            )
        }
    }
}
