/*
 * Receives the broadcast for the offline data notification, removes that notification and records
 * in preferences that offline data is valid.
 */
package ir.nordetor.application.logic.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import ir.nordetor.application.model.pref.PreferenceManager

class MyBroadcastReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only this exact action string is handled; a null intent or any other action does
        // nothing, and id 12 matches OFFLINE_DATA_PROCESS_ID in NotificationManager.
        if (intent?.action == "your_delete_action") {

            // Dismisses the offline data notification and marks the offline data as valid
            NotificationManagerCompat.from(context!!).cancel(12)

            PreferenceManager.getInstance(context).isOfflineDataValid = true
        }
    }

}
