/*
 * Reads one support phone number from the "data" object. Both levels are nullable, so a missing
 * object or key gives null.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class SupportResponseModel(
    @SerializedName("data")
    val result: Result? = null,
) : BaseResponseModel() {

    inner class Result(

        @SerializedName("support_tel")
        val supportTel: String? = null,

        )
}
