/*
 * Returns a ScoreMedalViewModel built on the given ClubHelpRepository whatever modelClass is
 * requested, cast unchecked to the caller's type.
 */
package ir.nordetor.application.view.profile.instructions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ir.nordetor.application.logic.repository.ClubHelpRepository

class ScoreMedalViewModelFactory(private val repo: ClubHelpRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ScoreMedalViewModel(repo) as T
}
