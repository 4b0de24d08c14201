/*
 * Gives loadResource the RelatedCollections request for one user code under the stored token, with
 * a mapping that takes result.records and yields null when the reply or its result is null.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.RelatedCollectionsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

class UserCollectionRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope, userCode: String): LiveData<Resource<List<RelatedCollectionsResponseModel.Record>>> =
        loadResource(coroutineScope, { WebServiceManager.userRelatedCollections(pref.accessToken, userCode) }) { it?.result?.records }
}
