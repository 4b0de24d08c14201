package ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.BuildConfig
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Record
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The skill categories with their skills; each loadcs posts the server's records to the one
 * LiveData that getSkillsLiveData gives.
 */
class CategorySkillsRepository(private val pref: PreferenceManager) {
    private val skillsLiveData = MutableLiveData<List<Record>>()

    fun getSkillsLiveData(): LiveData<List<Record>> = skillsLiveData

    fun loadcs(coroutineScope: CoroutineScope) {
        coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
            WebServiceManager.getCatAndSkills(pref.accessToken, BuildConfig.HAMAFZA_CLIENT_NAME)
                .data?.data?.records?.let { skillsLiveData.postValue(it) }
        }
    }
}
