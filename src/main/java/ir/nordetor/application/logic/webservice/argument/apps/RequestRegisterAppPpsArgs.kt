/*
 * Request body serialized under the keys types, message and parent_id, where parentId may be null.
 */
package ir.nordetor.application.logic.webservice.argument.apps

import com.google.gson.annotations.SerializedName

data class RequestRegisterAppPpsArgs(
    @SerializedName("types") val types: String,
    @SerializedName("message") val message: String,
    @SerializedName("parent_id") val parentId: Int?
)
