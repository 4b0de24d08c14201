/*
 * Maps an upload reply whose data is a single object into a Result with one file's id, URL and
 * type. The group upload reply uses an array here instead.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class SendFileResponseModel(
    @SerializedName("data")
    val data: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("file_id")
        val fileId: String,
        @SerializedName("file_url")
        val fileUrl: String,
        @SerializedName("file_type")
        val fileType: String
    ): Serializable

}
