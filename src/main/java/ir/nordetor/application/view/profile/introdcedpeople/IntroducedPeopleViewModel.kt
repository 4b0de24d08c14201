/*
 * Builds the introduced-people list as LiveData of Resource for the profile screen. A trigger
 * value in retryLiveData is switch-mapped to the repository load. Each load emission is
 * switch-mapped again into a coroutine on Dispatchers.Default. That coroutine wraps every returned
 * item in an IntroducedPersonDataHolder with its own PostponeOperation and keeps the status and
 * message. The nested Factory lets a ViewModelProvider pass in the Context that PreferenceManager
 * needs.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.IntroducedPeopleRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.introdcedpeople.dataholder.IntroducedPersonDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PostponeOperation
import kotlinx.coroutines.Dispatchers

class IntroducedPeopleViewModel(context: Context) : ViewModel() {
    val repo: IntroducedPeopleRepository = IntroducedPeopleRepository(PreferenceManager.getInstance(context))

    private val retryLiveData = MutableLiveData<String>()
    val introducedPeople: LiveData<Resource<List<IntroducedPersonDataHolder>>>

    init {
        // Seeding a non-null value makes the outer switchMap take the load branch as soon as
        // introducedPeople gains an observer; no shown code writes retryLiveData again.
        retryLiveData.value = ""
        introducedPeople = Transformations.switchMap(retryLiveData) {
            when(it) {
                null -> AbsentLiveData.create()
                else -> Transformations.switchMap(repo.load(viewModelScope)) {
                    // Each repository emission builds fresh data holders, so a new list also
                    // brings new delete operations with no state carried over from the previous
                    // list.
                    liveData(
                        viewModelScope.coroutineContext + Dispatchers.Default,
                        block = {
                            emit(
                                Resource(
                                    it.status, it.data?.map { IntroducedPersonDataHolder(it, PostponeOperation(5 * 1000, 5)) },
                                    it.message
                                )
                            )
                        }
                    )
                }
            }
        }
    }

    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return IntroducedPeopleViewModel(context) as T
        }
    }
}
