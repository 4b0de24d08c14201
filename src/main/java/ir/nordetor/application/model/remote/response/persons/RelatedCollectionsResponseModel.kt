/*
 * Models a list of related entities. The "data" object becomes Result, whose records hold Record
 * entries, and total arrives as a string that must be parsed before any numeric use.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class RelatedCollectionsResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    /**
     * Result is not Serializable, unlike Record, so only single records can go through Java
     * serialization.
     */
    inner class Result(
        @SerializedName("total")
        val total: String? = null,
        @SerializedName("records")
        val records: List<Record>? = null
    )

    /**
     * Reads first_relation_id and first_related_id into relationId and relatedId, unlike the
     * profile's Relation. All nine fields are declared non-null, so the payload is expected to
     * supply every one.
     */
    inner class Record(
        @SerializedName("first_relation_id")
        val relationId : String,
        @SerializedName("first_related_id")
        val relatedId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("relation_kind_id")
        val relationKindId: String,
        @SerializedName("relation_kind")
        val relationKind: String,
        @SerializedName("entity_pelak")
        val entityPelak: String,
        @SerializedName("province_name")
        val provinceName: String,
        @SerializedName("city_name")
        val cityName: String,
        @SerializedName("avatar")
        val avatar: String
    ) : Serializable
}
