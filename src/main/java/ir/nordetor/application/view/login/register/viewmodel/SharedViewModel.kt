/*
 * Holds state shared across the register screens: a nullable list of Arzyabi entries, the current
 * filter selection and a skill name.
 */
package ir.nordetor.application.view.login.register.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class SharedViewModel : ViewModel() {
    var dataList: MutableLiveData<List<RegisterResponseDC.Data.Arzyabi>?> = MutableLiveData(null)

    val filterMutableLiveData = MutableLiveData<Map<FilterItem, ItemListDataHolder>>()

    /**
     * Replaces the whole map with one entry built from the child's skill_id and skill_name, so
     * each call drops the earlier selection.
     */
    fun addDataToMutableLiveData(children: Children, filterItem: FilterItem) {
        val newItem = mapOf(filterItem to ItemListDataHolder(children.skill_id, children.skill_name))
        // Setting value directly must happen on the main thread.
        filterMutableLiveData.value = newItem
    }

    val skillName = MutableLiveData<String>()

}
