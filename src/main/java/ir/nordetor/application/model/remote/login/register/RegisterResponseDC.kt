/*
 * Models the JSON reply of a register call so that Gson can turn it into a typed Kotlin object
 * graph. The top-level type holds a state string, a description and a nested Data payload. Data
 * holds the user's profile fields and lists of the nested record types below. Every key is bound
 * through @SerializedName, so Kotlin property names can differ from the JSON keys. All types
 * implement Serializable, so a parsed graph can be written with Java serialization.
 */
package ir.nordetor.application.model.remote.login.register

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.view.login.register.ContactActionType
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor that Gson
 * can call. Keys missing from the JSON therefore leave the matching property null instead of
 * failing. The properties are var, so callers may change a parsed instance in place.
 */
data class RegisterResponseDC(
    @SerializedName("data")
    var `data`: Data? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("state")
    var state: String? = null
) : Serializable {
    /**
     * Serializable is needed here and on each nested class because Java serialization of
     * RegisterResponseDC walks into data and its lists, and any non-serializable object it reaches
     * throws NotSerializableException. Field types mix String, Int and Boolean, so a value of the
     * wrong JSON kind makes Gson throw JsonSyntaxException while parsing. For example, a
     * fractional number for userScores or isNew fails this way.
     */
    data class Data(
        @SerializedName("access")
        var access: List<String>? = null,
        @SerializedName("access_token")
        var accessToken: String? = null,
        @SerializedName("addresses")
        var addresses: List<Addresse>? = null,
        @SerializedName("arzyabi")
        var arzyabi: List<Arzyabi>? = null,
        @SerializedName("avatar")
        var avatar: Avatar? = null,
        @SerializedName("birth_year")
        var birthYear: Any? = null,
        @SerializedName("city_id")
        var cityId: String? = null,
        @SerializedName("city_name")
        var cityName: String? = null,
        @SerializedName("contacts")
        var contacts: List<Contact>? = null,
        @SerializedName("expire_in")
        var expireIn: String? = null,
        @SerializedName("family")
        var family: String? = null,
        @SerializedName("is_new")
        var isNew: Int? = null,
        @SerializedName("is_user")
        var isUser: Boolean? = null,
        @SerializedName("login")
        var login: String? = null,
        @SerializedName("mobile")
        var mobile: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("person")
        var person: List<Person>? = null,
        @SerializedName("province_id")
        var provinceId: String? = null,
        @SerializedName("province_name")
        var provinceName: String? = null,
        @SerializedName("relation")
        var relation: List<Relation>? = null,
        @SerializedName("sex_id")
        var sexId: String? = null,
        @SerializedName("sex_name")
        var sexName: String? = null,
        @SerializedName("show_name")
        var showName: String? = null,
        @SerializedName("user_code")
        var userCode: String? = null,
        @SerializedName("person_code")
        var personCode: String? = null,
        @SerializedName("user_scores")
        var userScores: Int? = null
    ) : Serializable {
        // Fields typed Any? take whatever JSON value arrives, and Gson yields a String, Boolean,
        // Double, list or map. A numeric id of 7 therefore reads back as the Double 7.0, so code
        // that compares or casts these values must allow for that.
        data class Addresse(
            @SerializedName("address")
            var address: Any? = null,
            @SerializedName("address_kind_id")
            var addressKindId: Any? = null,
            @SerializedName("address_kind_name")
            var addressKindName: Any? = null,
            @SerializedName("city_id")
            var cityId: Any? = null,
            @SerializedName("city_name")
            var cityName: Any? = null,
            @SerializedName("geo_point")
            var geoPoint: Any? = null,
            @SerializedName("id")
            var id: Any? = null,
            @SerializedName("postal_code")
            var postalCode: Any? = null,
            @SerializedName("province_id")
            var provinceId: Any? = null,
            @SerializedName("province_name")
            var provinceName: Any? = null,
            @SerializedName("region_id")
            var regionId: Any? = null,
            @SerializedName("region_name")
            var regionName: Any? = null,
            @SerializedName("township_id")
            var townshipId: Any? = null,
            @SerializedName("township_name")
            var townshipName: Any? = null,
            @SerializedName("village_id")
            var villageId: Any? = null,
            @SerializedName("village_name")
            var villageName: Any? = null
        ) : Serializable

        // Both fields keep the raw JSON value in the same Any? way as Addresse, so numeric ids
        // arrive as Double.
        data class Arzyabi(
            @SerializedName("arzyabi_id")
            var arzyabiId: Any? = null,
            @SerializedName("arzyabi_name")
            var arzyabiName: Any? = null
        ) : Serializable

        // Unlike the sibling records, both fields are String?, so a non-string JSON value here
        // fails parsing instead of being passed through.
        data class Avatar(
            @SerializedName("type")
            var type: String? = null,
            @SerializedName("url")
            var url: String? = null
        ) : Serializable

        // actionType has no @SerializedName, so Gson binds it to the key actionType, and a
        // response without that key leaves it null. Because it is in the primary constructor, it
        // takes part in equals, hashCode and copy. Two contacts with equal server fields but
        // different actionType therefore compare unequal. Serializing a Contact with a non-null
        // actionType also requires ContactActionType to be serializable.
        data class Contact(
            @SerializedName("id")
            var id: Any? = null,
            @SerializedName("social_network_logo")
            var socialNetworkLogo: Any? = null,
            @SerializedName("type_id")
            var typeId: Any? = null,
            @SerializedName("type_name")
            var typeName: Any? = null,
            @SerializedName("usage_id")
            var usageId: Any? = null,
            @SerializedName("usage_name")
            var usageName: Any? = null,
            @SerializedName("value")
            var value: Any? = null,
            var actionType: ContactActionType? = null
        ) : Serializable

        // All fields are Any?, so nested values such as avatar may come back as a map or list, and
        // numeric codes as Double. Read them with type checks rather than direct casts.
        data class Person(
            @SerializedName("avatar")
            var avatar: Any? = null,
            @SerializedName("birth_date")
            var birthDate: Any? = null,
            @SerializedName("children_count")
            var childrenCount: Any? = null,
            @SerializedName("family")
            var family: Any? = null,
            @SerializedName("father_name")
            var fatherName: Any? = null,
            @SerializedName("is_favorite")
            var isFavorite: Any? = null,
            @SerializedName("marital_status_id")
            var maritalStatusId: Any? = null,
            @SerializedName("marital_status_name")
            var maritalStatusName: Any? = null,
            @SerializedName("name")
            var name: Any? = null,
            @SerializedName("national_id")
            var nationalId: Any? = null,
            @SerializedName("pelak")
            var pelak: Any? = null,
            @SerializedName("person_code")
            var personCode: Any? = null,
            @SerializedName("physical_status")
            var physicalStatus: Any? = null,
            @SerializedName("sex_id")
            var sexId: Any? = null,
            @SerializedName("sex_name")
            var sexName: Any? = null,
            @SerializedName("sickness_name")
            var sicknessName: Any? = null,
            @SerializedName("introducer")
            var introducer: Any? = null
        ) : Serializable

        // Fields use the same pass-through typing as Person. Ids such as relatedId and relationId
        // hold a Double when the server sends a number and a String when it sends text.
        data class Relation(
            @SerializedName("avatar")
            var avatar: Any? = null,
            @SerializedName("city_id")
            var cityId: Any? = null,
            @SerializedName("city_name")
            var cityName: Any? = null,
            @SerializedName("entity_pelak")
            var entityPelak: Any? = null,
            @SerializedName("id")
            var id: Any? = null,
            @SerializedName("name")
            var name: Any? = null,
            @SerializedName("province_id")
            var provinceId: Any? = null,
            @SerializedName("province_name")
            var provinceName: Any? = null,
            @SerializedName("related_id")
            var relatedId: Any? = null,
            @SerializedName("relation_id")
            var relationId: Any? = null,
            @SerializedName("relation_kind")
            var relationKind: Any? = null,
            @SerializedName("relation_kind_id")
            var relationKindId: Any? = null
        ) : Serializable
    }
}
