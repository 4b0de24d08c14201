/*
 * Exposes two LiveData streams, the club state and the medal progress list, both driven by the
 * private retryLiveData trigger. Each time the trigger gets a value, both switchMap calls drop
 * their previous source and start a fresh repository load in viewModelScope. The medal stream also
 * maps the help repository result into MedalProgressDataHolder items, doing that mapping on
 * Dispatchers.Default. retry() only sets the trigger again, which makes both streams reload
 * together.
 */
package ir.nordetor.application.view.club

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.ClubHelpRepository
import ir.nordetor.application.logic.repository.ClubStateRepository
import ir.nordetor.application.model.db.club.dataholder.MedalProgressDataHolder
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.positionState
import kotlinx.coroutines.Dispatchers

class ClubViewModel(context: Context) : ViewModel() {
    /**
     * Both repositories are built on the same PreferenceManager instance, obtained from the given
     * context.
     */
    private val repo: ClubStateRepository = ClubStateRepository(PreferenceManager.getInstance(context))
    private val clubHelpRepo: ClubHelpRepository = ClubHelpRepository(PreferenceManager.getInstance(context))
    private val retryLiveData = MutableLiveData<String>()
    val clubState: LiveData<Resource<ClubStateResponseModel>>
    val medals: LiveData<Resource<List<MedalProgressDataHolder>?>>

    init {
        // The value only has to be non-null. Because it is set before the switchMaps are built,
        // the first active observer sees it and starts the first load at once.
        retryLiveData.value = ""
        clubState = Transformations.switchMap(retryLiveData) { pageId: String? ->
            if (pageId == null) {
                AbsentLiveData.create()
            } else {
                // A new load is started for every trigger value, so each retry gets its own
                // repository LiveData.
                repo.load(viewModelScope)
            }
        }
        medals =
            Transformations.switchMap(retryLiveData) { pageId: String? ->
                if (pageId == null) {
                    AbsentLiveData.create()
                } else {
                    // Every Resource from the help load, including loading or error states, goes
                    // through this inner liveData builder, so the mapping never runs on the main
                    // thread.
                    Transformations.switchMap(clubHelpRepo.load(viewModelScope)) {
                        liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                            emit(
                                Resource(
                                    it.status,
                                    if (it.data != null && it.data!!.scoreMedals != null) {
                                        // Each medal gets positionState(listSize, index). A
                                        // three-medal list calls it with (3,0), (3,1) and (3,2).
                                        // The third argument is always false here.
                                        it.data!!.scoreMedals!!.mapIndexed { index, item ->
                                            MedalProgressDataHolder(
                                                item,
                                                positionState(it.data!!.scoreMedals!!.size, index),
                                                false
                                            )
                                        }
                                    } else {
                                        // If there is no data or no scoreMedals, the data is null,
                                        // but the status and message are still passed on.
                                        null
                                    },
                                    it.message
                                )
                            )
                        }
                    }
                }
            }
    }

    /**
     * setValue dispatches even when the value is unchanged, so re-sending "" reloads both streams.
     * It must be called on the main thread.
     */
    fun retry() {
        retryLiveData.value = ""
    }

    /**
     * create ignores modelClass and always returns a ClubViewModel through an unchecked cast, so
     * this factory fits only that class.
     */
    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ClubViewModel(context) as T
        }
    }
}
