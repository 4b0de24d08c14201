/*
 * Has the same shape as CreateGroupArgs: one required name under "group_name".
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class EditGroupArgs(
    @SerializedName("group_name")
    val groupName: String
)
