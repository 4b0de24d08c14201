/*
 * Converts a repository resource of search records into a resource of row holders. Status and
 * message carry over unchanged, and each row is marked selected when its phone key is already in
 * the view model's selection map.
 */
package ir.nordetor.application.view.group.selectgroupmembers

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.view.base.positionState
import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder
import kotlinx.coroutines.Dispatchers

class SelectGroupMemberTransform(private val switchMap: SelectGroupMemberSwitchMap) :
    Function<Resource<List<BisimchiSearchResponseModel.Record>>,
            LiveData<Resource<List<SelectGroupMemberDataHolder>>>> {

    override fun apply(response: Resource<List<BisimchiSearchResponseModel.Record>>): LiveData<Resource<List<SelectGroupMemberDataHolder>>> {
        val viewModel = switchMap.viewModel
        // The keys are copied when apply runs, so later selection changes show up only after
        // another resource passes through here.
        val selectedKeys = viewModel.selectedPeople.keys.toSet()
        // Mapping the list runs on Dispatchers.Default rather than the main thread.
        return liveData(viewModel.viewModelScope.coroutineContext + Dispatchers.Default) {
            var selected: Boolean
            val status = response.status
            // Null data stays null. For three records, each gets size 3 and its own index, and
            // selected is true only if that record's first mobile phone matches a key.
            val data = response.data?.let {
                it.mapIndexed { index, item ->
                    selected =
                        selectedKeys.contains(item.mobile.firstPhoneOccurrence())
                    SelectGroupMemberDataHolder(item, it.size.positionState(index), selected)
                }
            }
            val message = response.message
            emit(Resource<List<SelectGroupMemberDataHolder>>(status, data, message))
        }
    }
}
