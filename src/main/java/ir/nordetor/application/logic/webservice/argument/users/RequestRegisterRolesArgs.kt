/*
 * Pairs a required person code with a required role string under snake_case JSON keys.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class RequestRegisterRolesArgs(
    @SerializedName("person_code") val personCode:String,
    @SerializedName("user_role") val userRole:String
)
