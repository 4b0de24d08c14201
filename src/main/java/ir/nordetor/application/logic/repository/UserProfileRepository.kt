/*
 * Gives loadResource the profile request for one user code under the stored token, with a mapping
 * to the single result object, not a list, which is null when the reply or its result is null.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

class UserProfileRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope, userCode: String): LiveData<Resource<PersonProfileResponseModel.Result>> =
        loadResource(coroutineScope, { WebServiceManager.userProfile(pref.accessToken, userCode) }) { it?.result }
}
