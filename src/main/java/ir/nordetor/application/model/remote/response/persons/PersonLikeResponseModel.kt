/*
 * Maps a person-like response for Gson, where the "data" object carries a single result value kept
 * as a nullable string.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class PersonLikeResponseModel(

    @SerializedName("data")
    val result: Result? = null

) : BaseResponseModel(){

    inner class Result(

        @SerializedName("result_value")
        val resultValue: String? = null

    )

}
