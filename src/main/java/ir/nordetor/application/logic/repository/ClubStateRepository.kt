/*
 * Fetches the club state with the stored access token through loadResource. The identity pick
 * passes the response body on unchanged, so the LiveData holds the whole model, or null when none
 * came back.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

/**
 * The signed-in user's club state: score and current medal.
 */
class ClubStateRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope): LiveData<Resource<ClubStateResponseModel>> =
        loadResource(coroutineScope, { WebServiceManager.clubState(pref.accessToken) }) { it }
}
