package ir.nordetor.application.logic.role

import android.content.Context
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status

/**
 * The signed-in user's roles, as the server gives them. They are kept in memory and in
 * preferences, so the last known roles still answer when the server can't be reached.
 */
object RoleManager {
    private const val FILE_NAME = "ir.nordetor.bisimchi.logic.role.RoleManager"
    private const val KEY_ROLES = "KEY_ROLES"

    @Volatile
    private var roles: Set<String> = emptySet()

    suspend fun initialize(context: Context) {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val pref = PreferenceManager.getInstance(context)
        val resource = WebServiceManager.userRoles(pref.accessToken, pref.userCode)
        roles = if (resource.status == Status.SUCCESS) {
            val fetched = resource.data?.result?.roles.orEmpty().filterNotNull().toSet()
            sharedPreferences.edit().putStringSet(KEY_ROLES, fetched).apply()
            fetched
        } else {
            sharedPreferences.getStringSet(KEY_ROLES, null)?.toSet() ?: emptySet()
        }
    }

    fun hasRole(role: Role): Boolean = role.value in roles
}
