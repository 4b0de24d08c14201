/*
 * Maps a reply whose data key is a list of person types. Each type is a nullable name and
 * description and has no id field.
 */
package ir.nordetor.application.model.remote.response.datavalues

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class PersonTypesResponseModel(
    @SerializedName("data")
    val result: List<Result>? = null
) : BaseResponseModel() {
    inner class Result(
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("description")
        val description: String? = null
    )
}
