/*
 * Gson maps a user-roles reply onto this model: the "data" object becomes result, and its "roles"
 * array becomes a list of strings.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class UserRolesResponseModel(@SerializedName("data")
                             val result: Result? = null) : BaseResponseModel() {

    inner class Result(@SerializedName("roles")
                       val roles: List<String?>? = null)
}
