/*
 * Describes a user edit as one JSON object: scalar profile fields plus lists of contact, address,
 * string and relation entries, with each entry type declared below. Every property defaults to
 * null, so a caller can set only the fields it changes. With Gson's default settings, null
 * properties are left out of the written JSON.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class EditUserArgs(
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
    val arzyabi: List<String>? = null,
    @SerializedName("relation")
    val relation: List<Relation>? = null,
) {
    /**
     * Holds one contact entry whose ids are strings. Unlike the outer data class, the entry
     * classes are plain classes, so two entries compare by identity.
     */
    class Contact(
        @SerializedName("type_id")
        val typeId: String? = null,
        @SerializedName("value")
        val value: String? = null,
        @SerializedName("usage_id")
        val usageId: String? = null,
    )

    /**
     * Holds one address entry, with the geo point carried as a single string rather than separate
     * numbers.
     */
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
        val geoPoint: String? = null,
    )

    /**
     * Holds one relation entry: an entity id and a relation kind id, both optional strings.
     */
    class Relation(
        @SerializedName("entity_pk_id")
        val entityPkId: String? = null,
        @SerializedName("relation_kind_id")
        val relationKindId: String? = null,
    )
}
