/*
 * Reads a reply whose "data" is a JSON array into a nullable list of Record.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

import java.io.Serializable

class PpsErrorReportResponseModel(
    @SerializedName("data")
    val data: List<Record>? = null
) : BaseResponseModel() {

    /**
     * Each record holds only an id, read as a string and Serializable.
     */
    inner class Record(
        @SerializedName("id")
        val id: String
    ) : Serializable
}
