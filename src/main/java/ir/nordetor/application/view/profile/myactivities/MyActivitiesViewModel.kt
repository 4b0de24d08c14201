/*
 * Turns repository results into screen rows: one header row followed by one row per activity. A
 * string LiveData serves only as a trigger. Each value it receives starts a fresh repo.load, whose
 * results are mapped off the main thread and re-emitted with their status and message unchanged.
 * loadMore asks the repository for further pages, and the Factory supplies the Context the
 * repository needs.
 */
package ir.nordetor.application.view.profile.myactivities

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.ScoreDetailsRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.BaseMyActivityDataHolder
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.HeaderMyActivityDataHolder
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.MyActivityDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.positionState
import kotlinx.coroutines.Dispatchers

class MyActivitiesViewModel(context: Context) : ViewModel() {

    internal val repo = ScoreDetailsRepository(PreferenceManager.getInstance(context))

    private val retryLiveData = MutableLiveData<String>()
    val myActivities: LiveData<Resource<List<BaseMyActivityDataHolder>>> = Transformations.switchMap(retryLiveData) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // Each trigger replaces the previous load source, so results from an earlier load stop
            // reaching observers.
            Transformations.switchMap(repo.load(viewModelScope)) {
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    val status = it.status
                    val data = it.data
                    var holders = mutableListOf<BaseMyActivityDataHolder>()
                    // The header is added only when there is at least one item, so an empty or
                    // null result emits an empty list.
                    if (!data.isNullOrEmpty()) {
                        holders.add(HeaderMyActivityDataHolder(PositionState.FIRST))
                    }
                    // Positions count the header. With 3 items, the rows get positionState(4, 1),
                    // (4, 2) and (4, 3).
                    data?.forEachIndexed { i, t ->
                        holders.add(MyActivityDataHolder(t, positionState(data.size + 1, i + 1)))
                    }
                    val message = it.message
                    emit(Resource(status, holders, message))
                }
            }
        }
    }

    init {
        // A non-null value here starts the first load as soon as myActivities is observed.
        retryLiveData.value = ""
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        retryLiveData.postValue("")
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so every request made through this factory gets a
            // MyActivitiesViewModel.
            return MyActivitiesViewModel(context) as T
        }
    }

}
