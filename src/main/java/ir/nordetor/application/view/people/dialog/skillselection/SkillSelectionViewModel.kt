/*
 * Holds the skill search state for a selection dialog. A query string drives repository loads, and
 * each repository result is wrapped as SkillItemDataHolder items, each flagged if its skill id is
 * in the selection map. search and retry push the query, and loadMore asks the repository for more
 * records. select, deselect and setPreSelectedSkills edit the map that selectedSkills exposes.
 */
package ir.nordetor.application.view.people.dialog.skillselection

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.SkillRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.skillselection.dataholder.SkillItemDataHolder
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel.Record
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.Dispatchers

class SkillSelectionViewModel constructor(
    context: Context
) : ViewModel() {

    class Factory(
        private val context: Context
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SkillSelectionViewModel(context) as T
        }
    }

    private val repo = SkillRepository(
        PreferenceManager.getInstance(context)
    )

    private val queryLiveData = MutableLiveData<String>()

    init {
        // Starting with an empty query means skills loads as soon as it is observed.
        queryLiveData.value = ""
    }

    private val selectedMap = mutableMapOf<String, Record>()

    val skills: LiveData<Resource<List<SkillItemDataHolder>>> = queryLiveData.switchMap { q ->
        q ?: return@switchMap AbsentLiveData.create<Resource<List<SkillItemDataHolder>>>()
        repo.load(viewModelScope, q)
            .switchMap { res ->
                val selectedIds = selectedMap.keys.toSet()
                // The wrapping runs on Dispatchers.Default, off the main thread.
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    val result = Resource(
                        res.status,
                        res.data?.map { SkillItemDataHolder(it, selectedIds.contains(it.skillId)) },
                        res.message
                    )
                    emit(result)
                }

            }
    }

    /**
     * This is the same map object as selectedMap, not a copy, so callers that change it change the
     * selection.
     */
    val selectedSkills = selectedMap

    fun search(query: String) {
        // postValue may be called from any thread. Rapid calls can merge so that only the last
        // query runs.
        queryLiveData.postValue(query)
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        val q = queryLiveData.value
        // Posting the current query again makes switchMap call repo.load again, which repeats the
        // search.
        q?.let { queryLiveData.postValue(it) }
    }

    fun setPreSelectedSkills(selectedMap: Map<String, Record>) {
        // putAll keeps existing entries and replaces any with the same skill id.
        selectedSkills.putAll(selectedMap)
    }

    fun selectSkill(record: Record) {
        selectedSkills[record.skillId] = record
    }

    fun deselectSkill(record: Record) {
        selectedSkills.remove(record.skillId)
    }
}
