/*
 * Maps the fixed APPLICATION_ID to client id, client name, scope and CDN base address, each
 * through a when on that constant; an id with no matching branch yields an empty string.
 */
package ir.nordetor.application.tools.extension

import android.content.Context

import ir.nordetor.application.R

object BuildConfigUtils {
    // Application id this build is made for
    private const val APPLICATION_ID = "ir.nordetor.bisimchi"

    fun getClientId() = when (APPLICATION_ID) {
        "ir.nordetor.bisimchi" -> "YOUR_CLIENT_ID"
        else -> ""
    }

    fun getClientName() = when (APPLICATION_ID) {
        "ir.nordetor.bisimchi" -> "Bisimchi"
        else -> ""
    }

    fun getScope() = when (APPLICATION_ID) {
        "ir.nordetor.bisimchi" -> "public personsView usersView bisimchi"
        else -> ""
    }

    fun getCDN(context: Context) = when (APPLICATION_ID) {
        // Unlike the other lookups, these branches are resource strings read at call time, so this
        // needs a Context and matches only if a resource equals APPLICATION_ID.
        context.getString(R.string.ir_nordetor_bisimchi),
        context.getString(R.string.ir_nordetor_bisimchi_debug) -> "https://cdn.app.example"
        else -> ""
    }
}
