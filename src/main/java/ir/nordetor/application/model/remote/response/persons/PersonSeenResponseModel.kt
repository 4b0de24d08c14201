/*
 * Models a person-seen reply, whose "data" object carries one optional result_value string,
 * reached through result.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class PersonSeenResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("result_value")
        val resultValue: String? = null
    )
}
