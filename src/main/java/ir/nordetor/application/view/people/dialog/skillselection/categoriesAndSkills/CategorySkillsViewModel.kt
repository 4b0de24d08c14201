/*
 * Exposes category skill records from the repository as LiveData and starts loading them in a
 * coroutine bound to this ViewModel's lifetime.
 */
package ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Record
import kotlinx.coroutines.launch

class CategorySkillsViewModel(private val categorySkillsRepository: CategorySkillsRepository) : ViewModel() {

    /**
     * Read once from the repository when the ViewModel is built, so observers only see records
     * that reach this same LiveData object.
     */
    val catsLiveData: LiveData<List<Record>> = categorySkillsRepository.getSkillsLiveData()

    fun getCats() {
        viewModelScope.launch {

            // The ViewModel's own scope is passed on, so any work the repository launches in it is
            // cancelled when the ViewModel is cleared.
            categorySkillsRepository.loadCategorySkills(viewModelScope)
        }
    }

}
