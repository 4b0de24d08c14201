/*
 * Loads the club state for the gift purchase screen through ClubStateRepository and exposes it as
 * LiveData of Resource. Each write to retryLiveData makes switchMap drop the previous source and
 * begin a fresh repo.load in viewModelScope. The init block makes the first write and retry makes
 * the later ones.
 */
package ir.nordetor.application.view.club.giftbuy

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.ClubStateRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource

class GiftBuyViewModel(context: Context) : ViewModel() {

    private val repo = ClubStateRepository(
            pref = PreferenceManager.getInstance(context)
    )

    private val retryLiveData = MutableLiveData<String>()


    /**
     * The value set here is held until clubState gets an active observer, and only then does the
     * first load start.
     */
    init {
        // init load data
        retryLiveData.value = ""
    }

    val clubState: LiveData<Resource<ClubStateResponseModel>> =
            Transformations.switchMap(retryLiveData) {
                if (it == null) {
                    AbsentLiveData.create<Resource<ClubStateResponseModel>>()
                } else {
                    repo.load(viewModelScope)
                }
            }


    /**
     * Setting the same empty string still reloads, because setValue dispatches even an equal
     * value; like any setValue, this call must be made on the main thread.
     */
    fun retry() {
        // retry fetch club state
        retryLiveData.value = ""

    }


    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a GiftBuyViewModel whatever modelClass is asked for, so the unchecked cast
            // holds only when this class is requested.
            return GiftBuyViewModel(context) as T
        }

    }

}
