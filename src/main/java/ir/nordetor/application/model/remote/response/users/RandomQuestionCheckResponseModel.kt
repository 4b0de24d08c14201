/*
 * Maps a Gson-parsed reply whose data object carries one create_question flag into a nullable
 * Result, alongside the shared base response fields.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RandomQuestionCheckResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    inner class Result(
        @SerializedName("create_question")
        val createQuestion: Boolean? = null
    )
}
