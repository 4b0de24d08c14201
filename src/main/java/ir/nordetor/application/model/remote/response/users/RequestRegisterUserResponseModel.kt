/*
 * Maps the data object of this reply into a Result with a new_version string and a download_url
 * string, each null when its key is absent.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RequestRegisterUserResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    inner class Result(
        @SerializedName("new_version")
        val newVersion: String? = null,
        @SerializedName("download_url")
        val downloadUrl: String? = null
    )



}
