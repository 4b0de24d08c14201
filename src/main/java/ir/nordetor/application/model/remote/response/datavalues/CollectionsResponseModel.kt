/*
 * Describes the JSON reply for a collections listing, which Gson maps through the @SerializedName
 * keys. A data object holds a total and a records list, and each record carries its own categories
 * list and address list. Every field is a nullable String with a null default, except pelak and
 * the two category fields, so a missing key reads as null. Record, Category and Address implement
 * Serializable, but the wrapper and Result do not.
 */
package ir.nordetor.application.model.remote.response.datavalues

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

import java.io.Serializable

class CollectionsResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * Result keeps the count as text, so callers must parse total themselves. Records is null when
     * the key is absent.
     */
    inner class Result(
        @SerializedName("total")
        val total: String? = null,
        @SerializedName("records")
        val records: List<Record>? = null
    )

    /**
     * Record is a nested class and is not tied to any outer instance. Pelak is its only
     * non-nullable field.
     */
    class Record(
        @SerializedName("pelak")
        val pelak: String,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("nickname")
        val nickname: String? = null,
        @SerializedName("starting_year")
        val starting_year: String? = null,
        @SerializedName("management_type_id")
        val management_type_id: String? = null,
        @SerializedName("management_type_name")
        val management_type_name: String? = null,
        @SerializedName("collection_type_id")
        val collection_type_id: String? = null,
        @SerializedName("collection_type_name")
        val collection_type_name: String? = null,
        @SerializedName("collection_group_id")
        val collection_group_id: String? = null,
        @SerializedName("collection_group_name")
        val collection_group_name: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("register_user_id")
        val register_user_id: String? = null,
        @SerializedName("register_date")
        val register_date: String? = null,
        @SerializedName("categories")
        val categories: List<Category>? = null,
        @SerializedName("address")
        val address: List<Address>? = null,
        @SerializedName("avatar")
        val avatar: String? = null
    ) : Serializable

    /**
     * Category is an inner class, so each instance holds a reference to its enclosing
     * CollectionsResponseModel. Both of its fields are declared non-null.
     */
    inner class Category(
        @SerializedName("dataKey_id")
        val dataKeyId: String,
        @SerializedName("dataKey_name")
        val dataKeyName: String
    ) : Serializable

    /**
     * GeoPoint is kept as one raw string and is not split into coordinates here.
     */
    class Address(
        @SerializedName("address_kind_id")
        val addressKindId: String? = null,
        @SerializedName("address_kind_name")
        val addressKindName: String? = null,

        @SerializedName("province_id")
        val provinceId: String? = null,
        @SerializedName("province_name")
        val provinceName: String? = null,

        @SerializedName("city_id")
        val cityId: String? = null,
        @SerializedName("city_name")
        val cityName: String? = null,

        @SerializedName("geo_point")
        val geoPoint: String? = null,

        @SerializedName("address_text")
        val addressText: String? = null
    ) : Serializable
}
