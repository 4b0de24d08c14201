/*
 * Request body with required types and message strings; parentId has no default, so callers must
 * pass it, even as null.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class RequestRegisterPersonPpsArgs(
    @SerializedName("types") val types: String,
    @SerializedName("message") val message: String,
    @SerializedName("parent_id") val parentId: Int?
)
