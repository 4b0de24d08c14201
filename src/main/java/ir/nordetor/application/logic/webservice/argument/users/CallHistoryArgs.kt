/*
 * Pairs a required person code with a required connection type, both plain strings under
 * snake_case JSON keys.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class CallHistoryArgs(
    @SerializedName("person_code")
    val personCode: String,
    @SerializedName("connection_type")
    val connectionType: String,
)
