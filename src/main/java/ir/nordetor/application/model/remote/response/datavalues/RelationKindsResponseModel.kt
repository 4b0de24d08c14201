/*
 * Maps a reply whose data key is a list of relation kinds. The snake_case id and name keys become
 * camelCase properties, and both are nullable.
 */
package ir.nordetor.application.model.remote.response.datavalues

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RelationKindsResponseModel(
    @SerializedName("data")
    val result: List<Record>? = null
) : BaseResponseModel() {
    inner class Record(
        @SerializedName("relation_kind_id")
        val relationKindId: String? = null,
        @SerializedName("relation_kind_name")
        val relationKindName: String? = null
    )
}
