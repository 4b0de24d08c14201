/*
 * Returns a random UUID string kept in preferences, creating and saving it on first call so every
 * later call returns the same value.
 */
package ir.nordetor.application.logic.firebase

import android.content.Context

import ir.nordetor.application.model.pref.PreferenceManager

import java.util.UUID

suspend fun retrieveFirebaseToken(context: Context): String {
    var fakeFirebaseID = PreferenceManager.getInstance(context).fakeFirebaseId
    if (fakeFirebaseID == null) {
        fakeFirebaseID = UUID.randomUUID().toString()
        PreferenceManager.getInstance(context).fakeFirebaseId = fakeFirebaseID
    }
    return fakeFirebaseID
}
