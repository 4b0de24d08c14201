/*
 * Runs personsIntroduced through loadResource with the stored access token and user code. Only the
 * body's data list is passed on, which is null when there is no body or no data.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.PersonsIntroducedResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

/**
 * The people the signed-in user (the stored userCode) has introduced.
 */
class IntroducedPeopleRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope): LiveData<Resource<List<PersonsIntroducedResponseModel.Record>>> =
        loadResource(coroutineScope, { WebServiceManager.personsIntroduced(pref.accessToken, pref.userCode) }) { it?.data }
}
