/*
 * Holds a registration record as nullable, mutable fields with JSON keys set by Gson
 * @SerializedName, plus nested classes for contact, address and relation entries.
 */
package ir.nordetor.application.model.remote.login.register

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so the no-argument constructor works and fields can be filled
 * one at a time; a default Gson instance leaves null properties out of the JSON.
 */
data class PostRegisterDC(
    @SerializedName("client_name")
    var clientName: String? = null,

    @SerializedName("introducer")
    var introducer: String? = null,

    @SerializedName("person_code")
    var personCode: String? = null,

    @SerializedName("pelak")
    var pelak: String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("family")
    var family: String? = null,

    @SerializedName("national_id")
    var nationalId: String? = null,

    @SerializedName("sex_id")
    var sexId: String? = null,

    @SerializedName("sex_name")
    var sexName: String? = null,

    @SerializedName("birth_date")
    var birthDate: String? = null,

    @SerializedName("contact")
    var contact: List<Contact>? = null,

    @SerializedName("address")
    var address: List<Address>? = null,

    @SerializedName("arzyabi")
    var arzyabi: List<String>? = null,

    @SerializedName("relation")
    var relation: List<Relation>? = null,

    @SerializedName("registerPhone")
    var registerPhone: String? = null

) {
    /**
     * One entry of the "contact" array; ids are kept as strings like the value.
     */
    data class Contact(
        @SerializedName("type_id")
        var typeId: String?= null,

        @SerializedName("value")
        var value: String?= null,

        @SerializedName("usage_id")
        var usageId: String?= null


    )
    /**
     * One entry of the "address" array, with the location held as a single "geo_point" string.
     */
    data class Address(
        @SerializedName("address_kind_id")
        var addressKindId: String?= null,

        @SerializedName("province_id")
        var provinceId: String?= null,

        @SerializedName("city_abadi_type")
        var cityAbadiType: String?= null,

        @SerializedName("city_abadi_id")
        var cityAbadiId: String?= null,

        @SerializedName("address")
        var address: String?= null,

        @SerializedName("geo_point")
        var geoPoint: String?= null


    )
    /**
     * One entry of the "relation" array, pointing at another entity by "entity_pk_id".
     */
    data class Relation(
        @SerializedName("entity_pk_id")
        var entityPkId: String?= null,

        @SerializedName("relation_kind_id")
        var relationKindId: String?= null,


    )
    /**
     * Wraps a string list under the same "arzyabi" key as the top-level property.
     */
    data class Arzyabi(
        @SerializedName("arzyabi")
        var arzyabi: List<String>?= null,

        )
}
