/*
 * Has the same shape as PersonLikeArgs: one required string under the key value.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class PpsLikeArgs(
    @SerializedName("value")
    val value: String
)
