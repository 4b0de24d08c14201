/*
 * Holds the SharedPreferences file name that PreferenceManager opens privately.
 */
@file:JvmName("PreferenceManagerKt")

package ir.nordetor.application.model.pref

val FILE_NAME = "ir.nordetor.bisimchi.model.pref.PreferenceManager.v1"
