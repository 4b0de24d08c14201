/*
 * Request body holding a single required status string, serialized under the key status.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class RelationRateArgs(
    @SerializedName("status") val status: String
)
