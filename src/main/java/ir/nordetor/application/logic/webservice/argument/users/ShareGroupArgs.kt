/*
 * Wraps the single pelak string that Gson writes under the pelak key.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class ShareGroupArgs(
    @SerializedName("pelak") val pelak: String
)
