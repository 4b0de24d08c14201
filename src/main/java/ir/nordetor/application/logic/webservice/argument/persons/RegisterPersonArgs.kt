/*
 * Builds the JSON request body for registering a person. Gson takes each key from the
 * @SerializedName annotation, not from the Kotlin property name. The person's own fields sit next
 * to nested lists of contacts, addresses and relations, plus a plain string list under arzyabi.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers can use named arguments to set only
 * the fields they have. Ids and dates are typed as String, so they are written as JSON strings,
 * not numbers.
 */
data class RegisterPersonArgs(
    @SerializedName("name") val name: String? = null,
    @SerializedName("family") val family: String? = null,
    @SerializedName("national_id") val nationalId: String? = null,
    @SerializedName("sex_id") val sexId: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("introduce_phone") val introducePhone: String? = null,
    @SerializedName("province_id") val provinceId: String? = null,
    @SerializedName("city_abadi_type") val cityAbadiType: String? = null,
    @SerializedName("city_abadi_id") val cityAbadiId: String? = null,
    @SerializedName("birth_date") val birthDate: String? = null,
    @SerializedName("contact") val contact: List<Contact>? = null,
    @SerializedName("address") val address: List<Address>? = null,
    @SerializedName("arzyabi") val arzyabi: List<String>? = null,
    @SerializedName("relation") val relation: List<Relation>? = null,
) {
    /**
     * Contact, Address and Relation are plain classes, not data classes, so when two
     * RegisterPersonArgs are compared, their list elements match only by identity.
     */
    class Contact(
        @SerializedName("type_id") val typeId: String? = null,
        @SerializedName("value") val value: String? = null,
        @SerializedName("usage_id") val usageId: String? = null
    )

    /**
     * Repeats the top-level province_id and city_abadi keys, but inside each address object.
     */
    class Address(
        @SerializedName("address_kind_id") val addressKindId: String? = null,
        @SerializedName("province_id") val provinceId: String? = null,
        @SerializedName("city_abadi_type") val cityAbadiType: String? = null,
        @SerializedName("city_abadi_id") val cityAbadiId: String? = null,
        @SerializedName("address") val address: String? = null,
        @SerializedName("geo_point") val geoPoint: String? = null
    )

    class Relation(
        @SerializedName("entity_pk_id") val entityPkId: String? = null,
        @SerializedName("relation_kind_id") val relationKindId: String? = null
    )
}
