/*
 * Returns a CategorySkillsViewModel built on the given repository whatever modelClass is
 * requested, cast unchecked to the caller's type.
 */
package ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CategorySkillsViewModelFactory(private val repo: CategorySkillsRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CategorySkillsViewModel(repo) as T
}
