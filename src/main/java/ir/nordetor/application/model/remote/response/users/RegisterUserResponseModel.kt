/*
 * Describes the registration reply parsed by Gson. The data object becomes a Result holding the
 * user's profile, access list and access token. The avatar inside it becomes a nested Avatar.
 * Every field is nullable, so a key missing from the JSON leaves its property null.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RegisterUserResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * Numeric-looking values such as sex_id, birth_year, province_id and expire_in arrive as
     * strings. Callers must parse them and handle null or non-numeric text themselves.
     */
    inner class Result(
        @SerializedName("is_new")
        val isNew: String? = null,
        @SerializedName("login")
        val login: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("family")
        val family: String? = null,
        @SerializedName("mobile")
        val mobile: String? = null,
        @SerializedName("user_code")
        val userCode: String? = null,
        @SerializedName("avatar")
        val avatar: Avatar? = null,
        @SerializedName("sex_id")
        val sexId: String? = null,
        @SerializedName("sex_name")
        val sexName: String? = null,
        @SerializedName("birth_year")
        val birthYear: String? = null,
        @SerializedName("access")
        val access: MutableList<String>? = null,
        @SerializedName("province_id")
        val provinceId: String? = null,
        @SerializedName("province_name")
        val provinceName: String? = null,
        @SerializedName("city_id")
        val cityId: String? = null,
        @SerializedName("city_name")
        val cityName: String? = null,
        @SerializedName("access_token")
        val accessToken: String? = null,
        @SerializedName("expire_in")
        val expireIn: String? = null
    )


    inner class Avatar(
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("type")
        val type: String? = null
    )

}
