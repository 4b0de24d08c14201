/*
 * Response to an information error report; its inner Result type describes a nullable integer id.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class InformationErrorReportResponseModel : BaseResponseModel() {

    inner class Result(
        @SerializedName("id")
        val id: Int? = null
    )
}
