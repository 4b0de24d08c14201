/*
 * Parses the "data" object into Result, whose group_id is read as a nullable Int with a null
 * default.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class CreateGroupResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("group_id")
        val groupId: Int? = null
    )

}
