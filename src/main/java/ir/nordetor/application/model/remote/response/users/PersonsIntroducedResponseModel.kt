/*
 * Maps a reply whose "data" is a JSON array into a list of Record, each describing one person by
 * code, name, family, avatar, location and mobile number.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

import java.io.Serializable

class PersonsIntroducedResponseModel(
    @SerializedName("data")
    val data: List<Record>? = null
) : BaseResponseModel() {

    /**
     * Every field is declared non-null and typed String, including stateId, so a caller needing a
     * numeric id must convert it; Record is Serializable.
     */
    inner class Record(
        @SerializedName("person_code")
        val personCode: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("family")
        val family: String,
        @SerializedName("avatar")
        val avatar: String,
        @SerializedName("state_id")
        val stateId: String,
        @SerializedName("state_name")
        val stateName: String,
        @SerializedName("city_name")
        val cityName: String,
        @SerializedName("province_name")
        val provinceName: String,
        @SerializedName("mobile_number")
        val mobileNumber: String
    ) : Serializable
}
