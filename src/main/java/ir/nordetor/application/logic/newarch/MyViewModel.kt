/*
 * Exposes change log LiveData that reloads whenever a new login value is set. Both streams switch
 * on the same login LiveData, so one set or retry restarts both repository calls at once. The
 * login value itself is not passed on; each call uses a fixed package name.
 */
package ir.nordetor.application.logic.newarch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.db.mine.MineEntity
import ir.nordetor.application.model.remote.response.apps.ChangeLogResponseModel
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource

class MyViewModel(private val repo: MyRepository) : ViewModel() {

    private val loginLiveData = MutableLiveData<String>()

    fun setLogin(login: String) {
        // Skipping an equal value keeps switchMap from starting a new request for the same login.
        if (loginLiveData.value != login) {
            loginLiveData.value = login
        }
    }

    /**
     * Each new login value drops the previous source and calls the repository again within
     * viewModelScope.
     */
    val loadChangeLogOfflineFirst: LiveData<Resource<MineEntity>> =
        loginLiveData.switchMap { login ->
            if (login == null) {
                AbsentLiveData.create()
            } else {
                repo.loadChangeLogOfflineFirst(viewModelScope, "ir.nordetor.bisimchi")
            }
        }

    val loadChangeLog: LiveData<Resource<ChangeLogResponseModel>> =
        loginLiveData.switchMap { login ->
            if (login == null) {
                AbsentLiveData.create()
            } else {
                repo.loadChangeLog(viewModelScope, "ir.nordetor.bisimchi")
            }
        }

    /**
     * Re-posting the current value bypasses the equality check in setLogin and makes both
     * switchMaps re-run; it does nothing before any login is set.
     */
    fun retry() {
        val login = loginLiveData.value
        if (login != null) {
            loginLiveData.value = login
        }
    }

    class Factory(private val repo: MyRepository) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MyViewModel(repo) as T
        }
    }
}
