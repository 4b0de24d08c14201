/*
 * Wraps one required person code under the JSON key "person_code".
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class FavoriteGroupMembersArgs(
    @SerializedName("person_code")
    val personCode: String,
)
