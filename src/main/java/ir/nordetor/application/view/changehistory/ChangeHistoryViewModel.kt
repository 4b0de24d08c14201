/*
 * Exposes the change log as LiveData of Resource lists of ChangeHistoryDataHolder, and reloads it
 * whenever retry is called. retryLiveData acts as a trigger. Each value it emits makes the outer
 * switchMap start a new repo.load in viewModelScope. The inner switchMap then wraps every Resource
 * that load emits into holders, keeping its status and message.
 */
package ir.nordetor.application.view.changehistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.ChangeLogRepository
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.changehistory.dataholder.ChangeHistoryDataHolder

import kotlinx.coroutines.Dispatchers

class ChangeHistoryViewModel : ViewModel() {

    private val repo = ChangeLogRepository()
    /**
     * Seeded with an empty string so that the first observer of changeLog starts a load without
     * anyone calling retry.
     */
    private val retryLiveData = MutableLiveData<String>().apply { value = "" }

    val changeLog: LiveData<Resource<List<ChangeHistoryDataHolder>>> = Transformations.switchMap(retryLiveData) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // The mapping runs on Dispatchers.Default. Null data stays null, so resources without
            // data pass through carrying only their status and message.
            Transformations.switchMap(repo.load(viewModelScope)) { resource ->
                // Map the loaded change log entries to data holders off the main thread
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(
                        Resource(
                            resource.status,
                            resource.data?.map { result -> ChangeHistoryDataHolder(result) },
                            resource.message
                        )
                    )
                }
            }
        }
    }

    /**
     * Setting an equal value still notifies observers, so each call restarts the load. setValue
     * must be called on the main thread.
     */
    fun retry() {
        retryLiveData.value = ""
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds a ChangeHistoryViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ChangeHistoryViewModel() as T
        }
    }
}
