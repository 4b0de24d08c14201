/*
 * Models a registration reply whose "data" may hold the new person_code as a nullable string, so
 * callers check result and personCode.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RegisterPersonResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("person_code")
        val personCode: String? = null
    )
}
