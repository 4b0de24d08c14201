/*
 * Models a person record as nested objects mapped by Gson. It has top-level scalar fields plus
 * lists of contacts, addresses and relations, and each list element is a small class with its own
 * snake_case keys. Every field is nullable and defaults to null, so callers can set only the
 * fields they need. With Gson's default settings, null fields are left out of the JSON.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

/**
 * Only arzyabi is a var, so that list can be replaced after construction. Every ID here, including
 * sex_id, is typed as a String.
 */
data class EditPersonArgs(
    @SerializedName("client_name")
    val clientName: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("family")
    val family: String? = null,
    @SerializedName("national_id")
    val nationalId: String? = null,
    @SerializedName("sex_id")
    val sexId: String? = null,
    @SerializedName("birth_date")
    val birthDate: String? = null,
    @SerializedName("contact")
    val contact: List<Contact>? = null,
    @SerializedName("address")
    val address: List<Address>? = null,
    @SerializedName("arzyabi")
    var arzyabi: List<String>? = null,
    @SerializedName("relation")
    val relation: List<Relation>? = null
) {

    class Contact(
        @SerializedName("type_id")
        val typeId: String? = null,
        @SerializedName("value")
        val value: String? = null,
        @SerializedName("usage_id")
        val usageId: String? = null
    )

    class Address(
        @SerializedName("address_kind_id")
        val addressKindId: String? = null,
        @SerializedName("province_id")
        val provinceId: String? = null,
        @SerializedName("city_abadi_type")
        val cityAbadiType: String? = null,
        @SerializedName("city_abadi_id")
        val cityAbadiId: String? = null,
        @SerializedName("address")
        val address: String? = null,
        @SerializedName("geo_point")
        val geoPoint: String? = null
    )

    class Relation(
        @SerializedName("entity_pk_id")
        val entityPkId: String? = null,
        @SerializedName("relation_kind_id")
        val relationKindId: String? = null
    )
}
