/*
 * Fetches top-100 score data and a profile check for a person code through a repository, and
 * exposes each result as read-only LiveData. Each request launches a coroutine on the IO
 * dispatcher in viewModelScope, so the work is cancelled when the view model is cleared. Results
 * are delivered to observers only through the LiveData, not as return values.
 */
package ir.nordetor.application.view.top100.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.top100.Top100ScoreModel
import ir.nordetor.application.view.top100.model.Top100Repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Top100ViewModel(context: Context) : ViewModel() {

    /**
     * The repository and the public pre field are both built from PreferenceManager.getInstance
     * with the same context.
     */
    private val repo = Top100Repository(PreferenceManager.getInstance(context))
    private val _top100LiveDataAllData = MutableLiveData<Top100ScoreModel>()
    val top100LiveDataAllData: LiveData<Top100ScoreModel> = _top100LiveDataAllData
    val pre = PreferenceManager.getInstance(context)
    private val _canUserShowProfileLiveData =
        MutableLiveData<Triple<BisimchiSearchResponseModel?, String?, Int?>>()
    val canUserShowProfileLiveData: LiveData<Triple<BisimchiSearchResponseModel?, String?, Int?>> =
        _canUserShowProfileLiveData

    suspend fun showDataAutomatically() {
        viewModelScope.launch(Dispatchers.IO) {
            // The repository also receives viewModelScope, so any work it launches in that scope
            // ends when this view model is cleared.
            val scores = repo.returnAllData(viewModelScope)
            _top100LiveDataAllData.postValue(scores)
        }
    }

    suspend fun canUserShowProfile(personCode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = repo.canUserShowProfile(personCode, viewModelScope)
            // postValue is used instead of setValue because this runs off the main thread.
            _canUserShowProfileLiveData.postValue(result)
            Log.v("canUserShowProfileLive", result.toString())

        }

    }


}
