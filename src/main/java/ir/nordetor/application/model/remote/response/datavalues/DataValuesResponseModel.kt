/*
 * Maps a reply whose data key is a flat list of id and name entries. Each entry also carries a
 * default value as text, and the list is null when the key is absent.
 */
package ir.nordetor.application.model.remote.response.datavalues

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class DataValuesResponseModel(
    @SerializedName("data")
    val result: List<Record>? = null
) : BaseResponseModel() {
    inner class Record(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("default")
        val default: String? = null
    )
}
