/*
 * Sends registration data without blocking the UI. The call returns at once and gives the caller
 * no result.
 */
package ir.nordetor.application.view.login.register.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.webservice.argument.persons.RegisterPersonArgs
import ir.nordetor.application.view.login.register.model.RegisterRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RegisterViewModel(val repo: RegisterRepo) : ViewModel() {

    fun sendRegisterDataToServer(data: RegisterPersonArgs) {
        // Running in viewModelScope on the IO dispatcher cancels the request when the ViewModel is
        // cleared.
        viewModelScope.launch(Dispatchers.IO) {
            repo.transferRegisterData(data)
        }
    }

}
