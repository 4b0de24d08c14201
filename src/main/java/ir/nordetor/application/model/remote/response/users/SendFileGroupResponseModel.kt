/*
 * Maps an upload reply whose data is a JSON array straight into a list of Record. Each Record
 * holds one file's id, URL and type.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class SendFileGroupResponseModel(
    @SerializedName("data")
    val data: MutableList<Record>? = null
) : BaseResponseModel() {

    inner class Record(
        @SerializedName("file_id")
        val fileId: String,
        @SerializedName("file_url")
        val fileUrl: String,
        @SerializedName("file_type")
        val fileType: String
    ): Serializable

}
