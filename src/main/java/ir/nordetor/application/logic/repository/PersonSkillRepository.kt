/*
 * Loads the arzyabiScore records for one person code with the stored access token through
 * loadResource. Only result.records reaches the LiveData, null when the body, result or records
 * are missing.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.ArzyabiScoreResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

class PersonSkillRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope, personCode: String): LiveData<Resource<List<ArzyabiScoreResponseModel.Record>>> =
        loadResource(coroutineScope, { WebServiceManager.arzyabiScore(pref.accessToken, personCode) }) { it?.result?.records }
}
