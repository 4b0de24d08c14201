/*
 * Wraps one required person code, which Gson maps to the JSON key "person_code".
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class AddPersonGroupArgs (
    @SerializedName("person_code")
    val personCode: String
)
