/*
 * Parses a reply whose "data" array holds records into a nullable list of Record.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

import java.io.Serializable

class QuestionAnswerResponseModel(
    @SerializedName("data")
    val data: List<Record>? = null
) : BaseResponseModel() {

    /**
     * The JSON key arzyabi_id is exposed under the plainer name id and read as an Int, unlike the
     * string ids of the sibling models.
     */
    inner class Record(
        @SerializedName("arzyabi_id")
        val id: Int
    ) : Serializable

}
