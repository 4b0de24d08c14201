/*
 * Carries four non-null strings, and Gson writes each one under its SerializedName key, the
 * snake_case form of the property name.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class RegisterUserArgs(
    @SerializedName("confirm_code") val confirmCode:String,
    @SerializedName("client_id") val clientId:String,
    @SerializedName("scope")  val scope:String,
    @SerializedName("client_name") val clientName:String
)
