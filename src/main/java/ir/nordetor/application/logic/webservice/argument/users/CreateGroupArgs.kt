/*
 * Wraps one required group name, which Gson maps to the JSON key "group_name".
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class CreateGroupArgs(
    @SerializedName("group_name")
    val groupName: String
)
