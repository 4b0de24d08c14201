/*
 * Carries relation fields that are nullable and default to null, so unset ones can be left out.
 * The IDs and the deactivation flag are Int here.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class EditRelationArgs(
    @SerializedName("relation_kind_id")
    val relationKindId: Int? = null,
    @SerializedName("entity_id")
    val entityId: Int? = null,
    @SerializedName("entity_pk_id")
    val entityPkId: Int? = null,
    @SerializedName("description")
    val description:String?=null,
    @SerializedName("is_relation_deactive")
    val isRelationDeactive:Int?=null,
)
