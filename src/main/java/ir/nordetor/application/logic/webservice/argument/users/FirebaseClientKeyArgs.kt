/*
 * Wraps one required client key string under the JSON key "user_client_key".
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class FirebaseClientKeyArgs(
    @SerializedName("user_client_key")
    val userClientKey: String
)
