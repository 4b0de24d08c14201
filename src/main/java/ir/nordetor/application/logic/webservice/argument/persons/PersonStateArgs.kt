/*
 * Pairs a required state_id string with an optional description, both mapped by Gson.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class PersonStateArgs(
    @SerializedName("state_id")
    val stateId: String,
    @SerializedName("description")
    val description: String?
)
