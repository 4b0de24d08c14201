/*
 * Fetches skill categories with their skills on the IO dispatcher, in a scope the caller supplies,
 * and publishes them through one LiveData that getSkillsLiveData exposes read-only. Success
 * replaces the value with the server's records. A failed status or an exception posts an empty
 * list only when no value is set yet, so earlier data survives a failed reload.
 */
package ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Record
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.BuildConfigUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The skill categories with their skills, as the server gives them.
 */
class CategorySkillsRepository(private val pref: PreferenceManager) {
    private val skillsLiveData = MutableLiveData<List<Record>>()

    fun getSkillsLiveData(): LiveData<List<Record>> = skillsLiveData

    fun loadCategorySkills(scope: CoroutineScope) {
        scope.launch(Dispatchers.IO + exceptionHandler) {
            try {
                val response = WebServiceManager.getCatAndSkills(pref.accessToken, BuildConfigUtils.getClientName())
                // On success, missing data or records still publish an empty list.
                if (response.status == Status.SUCCESS) skillsLiveData.postValue(response.data?.data?.records ?: listOf())
                else if (skillsLiveData.value == null) skillsLiveData.postValue(listOf())
            } catch (e: Exception) {
                if (skillsLiveData.value == null) skillsLiveData.postValue(listOf())
                // Rethrown after the fallback so the failure still reaches the coroutine's
                // exception handling.
                throw e
            }
        }
    }
}
