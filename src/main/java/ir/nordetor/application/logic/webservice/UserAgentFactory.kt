package ir.nordetor.application.logic.webservice

import android.content.Context
import android.os.Build
import ir.nordetor.application.BuildConfig

/**
 * Builds the User-Agent the HTTP client sends: app package and version, Android version and
 * device model.
 */
object UserAgentFactory {
    var userAgent: String = "${BuildConfig.APPLICATION_ID}/${BuildConfig.VERSION_NAME}"
        private set

    fun init(context: Context) {
        userAgent = "${context.packageName}/${BuildConfig.VERSION_NAME} " +
                "(Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
    }
}
