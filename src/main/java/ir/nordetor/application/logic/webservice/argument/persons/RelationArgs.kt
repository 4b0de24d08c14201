/*
 * Carries the three required ids of a relation request, which Gson writes as JSON numbers.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class RelationArgs(
    @SerializedName("relation_kind_id") val relationKindId: Int,
    @SerializedName("entity_id") val entityId: Int,
    @SerializedName("entity_pk_id") val entityPkId: Int
)
