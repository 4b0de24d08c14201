/*
 * Fetches the home category records with the stored access token and client name, and returns them
 * as a new ArrayList.
 */
package ir.nordetor.application.view.homeNewCategory

import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.BuildConfigUtils

import kotlinx.coroutines.CoroutineScope

/**
 * Reads the skill categories of the home categories tab; null when the server gives none.
 */
class HomeNewCategoryRepository(private val pref: PreferenceManager) {

    suspend fun extractResponseData(scope: CoroutineScope): ArrayList<HomeNewCategoryDataClass.Data.Record>? {
        val response = WebServiceManager.getHomeNewCategoryData(pref.accessToken, BuildConfigUtils.getClientName())
        // Any status other than success yields null.
        if (response.status != Status.SUCCESS) return null
        // Null records are dropped. An empty records list gives an empty list, while a missing one
        // gives null.
        return response.data?.data?.records?.filterNotNull()?.let { ArrayList(it) }
    }
}
