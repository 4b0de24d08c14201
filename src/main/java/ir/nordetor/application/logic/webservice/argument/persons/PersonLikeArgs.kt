/*
 * Wraps one non-null string that Gson writes under the key value.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class PersonLikeArgs(
    @SerializedName("value")
    val value: String
)
