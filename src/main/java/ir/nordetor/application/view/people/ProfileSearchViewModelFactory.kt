/*
 * Returns a ProfileSearchViewModel built on repo for any requested modelClass, cast unchecked to
 * T.
 */
package ir.nordetor.application.view.people

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ProfileSearchViewModelFactory(private val repo: ProfileSearchRepo) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileSearchViewModel(repo) as T
}
