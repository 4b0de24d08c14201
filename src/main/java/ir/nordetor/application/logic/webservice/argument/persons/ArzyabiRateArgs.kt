/*
 * Wraps a single integer that Gson writes under the key status.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class ArzyabiRateArgs(
    @SerializedName("status")
    val status: Int
)
