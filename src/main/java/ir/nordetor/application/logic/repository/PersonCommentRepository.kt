/*
 * Loads relatedPps records for one person code with the stored access token through loadResource.
 * Only result.records is passed on, null when any step of that path is missing.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

class PersonCommentRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope, personCode: String): LiveData<Resource<List<RelatedPpsResponseModel.Record>>> =
        loadResource(coroutineScope, { WebServiceManager.relatedPps(pref.accessToken, personCode) }) { it?.result?.records }
}
