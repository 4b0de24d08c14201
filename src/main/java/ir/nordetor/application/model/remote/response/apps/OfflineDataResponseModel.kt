/*
 * Models a response whose data object carries a url key, exposed as result.downloadUrl; either
 * level may be null when keys are absent.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class OfflineDataResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    inner class Result(
        @SerializedName("url")
        val downloadUrl: String? = null
    )
}
