/*
 * Gives the UI the repository's LiveData of search history and runs each write as a coroutine in
 * viewModelScope, which is cancelled when the ViewModel is cleared.
 */
package ir.nordetor.application.view.people

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.db.people.ProfileSearchModel

import kotlinx.coroutines.launch

class ProfileSearchViewModel(val profileSearchRepo: ProfileSearchRepo):ViewModel() {

    val profileSearchLiveData: LiveData<List<ProfileSearchModel>> = profileSearchRepo.getAll

    /**
     * Returns at once; observers of profileSearchLiveData see the new row only after Room emits.
     */
    fun insertImg(profileSearchModel: ProfileSearchModel) {
        viewModelScope.launch {
            profileSearchRepo.insertImg(profileSearchModel)
        }
    }

    fun deleteAll(){
        viewModelScope.launch {
            profileSearchRepo.deleteAll()
        }
    }
}
