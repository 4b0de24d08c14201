/*
 * Reads the "data" object of a reply into Result, whose only field maps image_url to imageUrl;
 * both are nullable with null defaults.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RequestAvatarResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("image_url")
        val imageUrl: String? = null
    )
}
