package ir.nordetor.application.tools

import android.content.Context
import java.util.UUID

/**
 * An id for this installation: made once and kept in preferences.
 */
object UniqueId {
    private const val FILE_NAME = "ir.nordetor.bisimchi.tools.UniqueId"
    private const val KEY_ID = "KEY_ID"

    @Synchronized
    fun id(context: Context): String {
        val pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return pref.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
            pref.edit().putString(KEY_ID, it).apply()
        }
    }
}
