/*
 * Models an update check whose data object gives the newest version, a download URL and a validity
 * value for the current version.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class CheckUpdateResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * currentVersionIsValid is typed String, so its value arrives as text and is never parsed into
     * a boolean; every field may be null.
     */
    inner class Result(
        @SerializedName("new_version")
        val newVersion: String? = null,

        @SerializedName("download_url")
        val downloadUrl: String? = null,

        @SerializedName("current_version_is_valid")
        val currentVersionIsValid: String? = null
    )
}
