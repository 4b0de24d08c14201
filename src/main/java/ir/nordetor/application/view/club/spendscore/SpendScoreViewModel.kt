/*
 * Loads the club gift list through ClubHelpRepository and turns it into SpendScoreDataHolder rows
 * for the spend score screen. retryLiveData drives an outer switchMap, so each write starts a new
 * repo.load in viewModelScope. The init block makes the first write and retry makes the later
 * ones.
 */
package ir.nordetor.application.view.club.spendscore

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.ClubHelpRepository
import ir.nordetor.application.model.db.club.dataholder.SpendScoreDataHolder
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource

import kotlinx.coroutines.Dispatchers

class SpendScoreViewModel(context: Context) : ViewModel() {

    val repo = ClubHelpRepository(
            pref = PreferenceManager.getInstance(context)
    )

    private val retryLiveData = MutableLiveData<String>()

    init {
        // init load data
        retryLiveData.value = ""
    }

    /**
     * The inner switchMap maps every Resource the repository emits, loading states included. A new
     * value from the outer switchMap drops both the old load and its mapping.
     */
    val items: LiveData<Resource<List<SpendScoreDataHolder>>> = Transformations.switchMap(retryLiveData) {
        if (it == null) {
            AbsentLiveData.create<Resource<List<SpendScoreDataHolder>>>()
        } else {
            Transformations.switchMap(repo.load(viewModelScope)) { resource ->
                liveData(context = viewModelScope.coroutineContext + Dispatchers.Default) {
                    // status and message pass through unchanged. If the response or its gifts list
                    // is null, data stays null instead of becoming an empty list.
                    emit(
                            Resource(
                                    data = resource.data?.gifts
                                            ?.filter { it.giftType != "inApp" }
                                            ?.map {
                                                SpendScoreDataHolder(it)
                                            },
                                    status = resource.status,
                                    message = resource.message
                            )
                    )
                }
            }
        }
    }

    /**
     * Equal values still dispatch, so this always starts a fresh load; it must be called on the
     * main thread.
     */
    fun retry() {
        // retry fetch gifts
        retryLiveData.value = ""
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory fits only SpendScoreViewModel.
            return SpendScoreViewModel(context) as T
        }

    }


}
