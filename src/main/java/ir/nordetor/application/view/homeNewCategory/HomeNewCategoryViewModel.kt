/*
 * Loads the home category records once, when the ViewModel is built, and exposes them as read-only
 * LiveData. The init block launches on the IO dispatcher inside viewModelScope, so clearing the
 * ViewModel cancels the load. Values are sent with postValue because the work runs off the main
 * thread.
 */
package ir.nordetor.application.view.homeNewCategory

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeNewCategoryViewModel(context: Context) : ViewModel() {

    private val repo : HomeNewCategoryRepository
    val isLoading = MutableLiveData<Boolean>()
    private val _homeNewCategoryMutableLiveData=MutableLiveData<ArrayList<HomeNewCategoryDataClass.Data.Record>?>()
    val homeNewCategoryLiveData : LiveData<ArrayList<HomeNewCategoryDataClass.Data.Record>?> = _homeNewCategoryMutableLiveData
    val pre = PreferenceManager.getInstance(context)


    init{

        repo = HomeNewCategoryRepository(PreferenceManager.getInstance(context))

        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(false)

            // The repository gets the same scope, so any work it starts there ends with this
            // ViewModel.
            val home = repo.extractResponseData(viewModelScope)

            _homeNewCategoryMutableLiveData.postValue(home)

            isLoading.postValue(true)

        }

    }

}
