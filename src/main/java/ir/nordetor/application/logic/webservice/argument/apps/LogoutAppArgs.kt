/*
 * Request body that signs this installation out by sending only its unique_id.
 */
package ir.nordetor.application.logic.webservice.argument.apps

import com.google.gson.annotations.SerializedName

data class LogoutAppArgs(
    @SerializedName("unique_id")
    val uniqueId: String
)
