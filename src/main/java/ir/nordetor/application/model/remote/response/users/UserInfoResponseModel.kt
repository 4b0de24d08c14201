/*
 * Maps the user's profile from the data object into a Result. Most property names keep the JSON's
 * snake_case, such as first_name. relatedID and relatedTable are camelCase.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class UserInfoResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * Every value is a nullable string. Avatar is a plain string here, unlike the nested Avatar
     * object in the registration reply.
     */
    inner class Result(
        @SerializedName("relatedID")
        val relatedID: String? = null,
        @SerializedName("relatedTable")
        val relatedTable: String? = null,
        @SerializedName("pelak")
        val pelak: String? = null,
        @SerializedName("user_code")
        val user_code: String? = null,
        @SerializedName("first_name")
        val first_name: String? = null,
        @SerializedName("last_name")
        val last_name: String? = null,
        @SerializedName("avatar")
        val avatar: String? = null,
        @SerializedName("email")
        val email: String? = null,
        @SerializedName("mobile")
        val mobile: String? = null
    )


}
