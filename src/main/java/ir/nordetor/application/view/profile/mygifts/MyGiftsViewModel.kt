/*
 * Loads the user's gifts through a repository and reshapes each result into a list for display. A
 * string LiveData acts as a trigger, and each value it receives restarts the repository load
 * through switchMap. Every resource the load emits is mapped on a background dispatcher into a
 * header entry followed by one entry per gift, each tagged with a position state. Status and
 * message pass through unchanged, so observers of giftList see the loading, success and error
 * states.
 */
package ir.nordetor.application.view.profile.mygifts

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.UserGiftListRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.BaseMyGiftDataHolder
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.HeaderMyGiftDataHolder
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.MyGiftDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.positionState

import kotlinx.coroutines.Dispatchers

class MyGiftsViewModel(context: Context) : ViewModel() {

    private val repo: UserGiftListRepository =
        UserGiftListRepository(PreferenceManager.getInstance(context))

    class Factory(private val context: Context) :
        ViewModelProvider.NewInstanceFactory() {

        // Ignores modelClass and always builds a MyGiftsViewModel with the factory's context.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST") return MyGiftsViewModel(context) as T
        }
    }

    /**
     * Seeded with an empty string so that giftList starts its first load as soon as it is
     * observed.
     */
    private val retryLiveData = MutableLiveData<String>().apply { value = "" }

    fun retry() {
        // Posting the same value still notifies observers, because LiveData does not compare
        // values. Each call therefore starts a fresh load, and switchMap stops observing the
        // previous one.
        retryLiveData.postValue("")
    }

    val giftList: LiveData<Resource<List<BaseMyGiftDataHolder>>> =
        retryLiveData.switchMap { input ->
            input?.let {
                repo.load(viewModelScope).switchMap {
                    liveData(
                        viewModelScope.coroutineContext + Dispatchers.Default
                    ) {
                        val status = it.status
                        val result = it.data
                        val list = mutableListOf<BaseMyGiftDataHolder>()
                        // The header is added only when there is at least one gift, so null or
                        // empty data produces an empty list.
                        if (result?.isNotEmpty() == true) {
                            list.add(HeaderMyGiftDataHolder(PositionState.FIRST))
                        }
                        // Positions are counted over the header plus the gifts. With 3 gifts the
                        // total is 4, the header holds index 0 as FIRST, and the gifts take
                        // indices 1 to 3.
                        result?.forEachIndexed { index, gift ->
                            list.add(MyGiftDataHolder(gift, (result.size + 1).positionState(index + 1)))
                        }
                        emit(Resource(status, list, it.message))
                    }
                }
            } ?: AbsentLiveData.create()
        }
}
