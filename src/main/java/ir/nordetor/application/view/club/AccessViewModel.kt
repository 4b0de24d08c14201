/*
 * Gives the UI access to AccessModel data. add runs the suspending insert in viewModelScope, so it
 * is cancelled when the ViewModel is cleared. read posts the DAO's LiveData itself as a value.
 */
package ir.nordetor.application.view.club

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.db.club.AccessModel

import kotlinx.coroutines.launch

class AccessViewModel(val accessRepository: AccessRepository) : ViewModel() {

    val _accessLiveData = MutableLiveData<LiveData<AccessModel>>()

    val accessLiveData: MutableLiveData<LiveData<AccessModel>> = _accessLiveData

    fun add(accessModel: AccessModel) {
        viewModelScope.launch {
            accessRepository.add(accessModel)
        }
    }

    fun read() {
        // Observers receive a LiveData, not a model, and must observe that inner object to get
        // rows. postValue lets this be called off the main thread.
        _accessLiveData.postValue(accessRepository.read())
    }

}
