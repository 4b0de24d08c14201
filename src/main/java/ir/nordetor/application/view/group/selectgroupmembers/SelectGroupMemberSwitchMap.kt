/*
 * Turns each search query into a live stream of member rows for one group. A null query yields
 * AbsentLiveData; any other query starts a repository load and pipes every resulting resource
 * through SelectGroupMemberTransform, which reads the view model back through this object's
 * viewModel field.
 */
package ir.nordetor.application.view.group.selectgroupmembers

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder

class SelectGroupMemberSwitchMap(
    internal val viewModel: SelectGroupMemberViewModel,
    private val groupId: String
) : Function<String?, LiveData<Resource<List<SelectGroupMemberDataHolder>>>> {

    override fun apply(input: String?): LiveData<Resource<List<SelectGroupMemberDataHolder>>> {
        return if (input == null)
            AbsentLiveData.create()
        else
            Transformations.switchMap(
                viewModel.repo.load(viewModel.viewModelScope, input, groupId),
                SelectGroupMemberTransform(this)
            )
    }

}
