/*
 * Gives loadResource the gift list request, which sends the stored token and no user code. Its
 * mapping takes the reply's result list itself rather than a records field, and yields null when
 * the reply is null.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.users.GiftListResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

/**
 * The gifts and medals the signed-in user has earned.
 */
class UserGiftListRepository(private val pref: PreferenceManager) {
    fun load(coroutineScope: CoroutineScope): LiveData<Resource<List<GiftListResponseModel.Result>>> =
        loadResource(coroutineScope, { WebServiceManager.userGiftList(pref.accessToken) }) { it?.result }
}
