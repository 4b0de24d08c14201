/*
 * Describes the JSON body of a person profile reply for Gson. The "data" object becomes Result,
 * which holds a score and lists of Person, Address, Contact, Arzyabi and Relation entries. Each
 * field is bound by its @SerializedName key, so renaming a Kotlin property is harmless, but
 * changing a key string breaks parsing. Most fields and every list are nullable, so callers must
 * handle a missing key.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

/**
 * The shared reply fields come from BaseResponseModel, and result stays null when the reply has no
 * "data" object.
 */
class PersonProfileResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    /**
     * userScores is the only numeric field here. Any list may be null or empty, so code reading
     * person must not assume a first element.
     */
    inner class Result(
        @SerializedName("user_scores")
        val userScores: Int? = null,
        @SerializedName("person")
        val person: List<Person>? = null,
        @SerializedName("addresses")
        val addresses: List<Address>? = null,
        @SerializedName("contacts")
        val contacts: List<Contact>? = null,
        @SerializedName("arzyabi")
        val arzyabi: List<Arzyabi>? = null,
        @SerializedName("relation")
        val relation: List<Relation>? = null
    ) : Serializable

    /**
     * personCode and pelak are declared non-null, so the payload is expected to supply them.
     * isFavorite is the only var in the file, so it can be changed on the parsed object.
     */
    inner class Person(
        @SerializedName("person_code")
        val personCode: String,
        @SerializedName("pelak")
        val pelak: String,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("family")
        val family: String? = null,
        @SerializedName("sex_id")
        val sexId: String? = null,
        @SerializedName("sex_name")
        val sexName: String? = null,
        @SerializedName("national_id")
        val nationalId: String? = null,
        @SerializedName("birth_date")
        val birthDate: String? = null,
        @SerializedName("is_favorite")
        var isFavorite: String,
        @SerializedName("avatar")
        val avatar: String? = null
    ) : Serializable

    /**
     * id and provinceId are required. City, township, village and geoPoint may be absent, and
     * geoPoint is kept as a raw string.
     */
    inner class Address(
        @SerializedName("id")
        val id: String,
        @SerializedName("province_id")
        val provinceId: String,
        @SerializedName("province_name")
        val provinceName: String? = null,
        @SerializedName("city_id")
        val cityId: String? = null,
        @SerializedName("city_name")
        val cityName: String? = null,
        @SerializedName("township_name")
        val townshipName: String? = null,
        @SerializedName("village_id")
        val villageId: String? = null,
        @SerializedName("village_name")
        val villageName: String? = null,
        @SerializedName("address")
        val address: String? = null,
        @SerializedName("geo_point")
        val geoPoint: String? = null,
        @SerializedName("address_kind_name")
        val addressKindName: String? = null,
        @SerializedName("address_kind_id")
        val addressKindId: String? = null
    ) : Serializable

    /**
     * Unlike its siblings, Contact is nested rather than inner, so an instance needs no enclosing
     * PersonProfileResponseModel. typeId is required, and value holds the entry's content as a
     * string.
     */
    class Contact(
        @SerializedName("id")
        val id: String,
        @SerializedName("type_id")
        val typeId: String,
        @SerializedName("type_name")
        val typeName: String? = null,
        @SerializedName("usage_id")
        val usageId: String? = null,
        @SerializedName("usage_name")
        val usageName: String? = null,
        @SerializedName("value")
        val value: String? = null,
        @SerializedName("social_network_logo")
        val socialNetworkLogo: String? = null
    ) : Serializable

    /**
     * Holds just a required id and a required name string.
     */
    inner class Arzyabi(
        @SerializedName("arzyabi_id")
        val arzyabiId: String,
        @SerializedName("arzyabi_name")
        val arzyabiName: String
    ) : Serializable

    /**
     * relationId, relatedId and entityPelak are required. id is a separate optional key, distinct
     * from relationId.
     */
    inner class Relation(
        @SerializedName("relation_id")
        val relationId: String,
        @SerializedName("related_id")
        val relatedId: String,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("relation_kind_id")
        val relationKindId: String? = null,
        @SerializedName("relation_kind")
        val relationKind: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("entity_pelak")
        val entityPelak: String,
        @SerializedName("province_id")
        val provinceId: String? = null,
        @SerializedName("province_name")
        val provinceName: String? = null,
        @SerializedName("city_id")
        val cityId: String? = null,
        @SerializedName("city_name")
        val cityName: String? = null,
        @SerializedName("avatar")
        val avatar: String? = null
    ) : Serializable
}
