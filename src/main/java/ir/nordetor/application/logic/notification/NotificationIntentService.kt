/*
 * Handles taps on person notifications off the main thread. openPendingIntent packs a person code
 * into a service PendingIntent that NotificationManager attaches as the tap action, and
 * onHandleIntent unpacks it to open the profile screen. The profile is opened only when the code
 * is non-blank, a network is available and the user is logged in. Otherwise a toast explains why,
 * or nothing happens for a blank code.
 */
package ir.nordetor.application.logic.notification

import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.NetworkUtils
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.profile.ProfileActivity

class NotificationIntentService: IntentService("NotificationIntentService") {

    companion object {
        const val ACTION_OPEN = "ACTION_OPEN"

        const val EXTRA_PERSON_CODE = "EXTRA_PERSON_CODE"

        /**
         * With request code 0 and FLAG_UPDATE_CURRENT, every call updates the same PendingIntent
         * and replaces its extras. Any earlier notification still showing then delivers the most
         * recently supplied person code.
         */
        fun openPendingIntent(context: Context, personCode: String): PendingIntent? {
            val intent = Intent(context, NotificationIntentService::class.java)
            intent.action = ACTION_OPEN
            intent.putExtra(EXTRA_PERSON_CODE, personCode)
            return PendingIntent.getService(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_OPEN -> {
                // A missing or blank person code ends handling silently, so nothing is opened and
                // no toast appears.
                val personCode = intent?.getStringExtra(EXTRA_PERSON_CODE)?.takeIf { it.isNotBlank() } ?: return

                if (NetworkUtils.isNetworkAvailable(this.applicationContext)) {

                    if (PreferenceManager.getInstance(this.applicationContext).isLogin) {
                        ProfileActivity.start(this.applicationContext, personCode, "0", true)
                    }
                    else {
                        // onHandleIntent runs on the service's worker thread, so both toasts are
                        // posted to the main looper.
                        Handler(Looper.getMainLooper()).post {
                            applicationContext.showToast("شما در حال حاضر وارد حساب کاربری خود نشده\u200cاید!")
                        }
                    }

                }
                else {
                    Handler(Looper.getMainLooper()).post {
                        applicationContext.showToast(R.string.check_internet_connection)
                    }
                }
            }
        }
    }

}
