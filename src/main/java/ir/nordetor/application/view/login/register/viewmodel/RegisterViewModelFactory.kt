/*
 * Builds a RegisterViewModel on the given RegisterRepo for every requested class; the unchecked
 * cast holds only when RegisterViewModel is asked for.
 */
package ir.nordetor.application.view.login.register.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ir.nordetor.application.view.login.register.model.RegisterRepo

class RegisterViewModelFactory(private val repo: RegisterRepo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RegisterViewModel(repo) as T
    }
}
