/*
 * Reads the reply's "data" object into Result, mapping its singular "id" key to ids, a nullable
 * list of integers with a null default.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class DeleteGroupMembersResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("id")
        val ids: List<Int>? = null
    )

}
