/*
 * Holds two required strings and a nullable parent id, so a request may have no parent.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class RequestRegisterUserPpsArgs(
    @SerializedName("types") val types:String,
    @SerializedName("message") val message:String,
    @SerializedName("parent_id") val parentId:Int?
    )
