/*
 * Gson maps a top-100 score reply onto three nested classes. The outer envelope holds state and
 * description, Data holds the records list and a total, and each Record is one person's profile
 * and score. Every property is nullable and defaults to null, so a missing JSON key leaves it
 * null. Every level is Serializable, so the whole parsed result can be passed on as a single
 * object.
 */
package ir.nordetor.application.model.remote.top100

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Top100ScoreModel(@SerializedName("data")
                            val data: Data? = null,
                            @SerializedName("description")
                            val description: String? = null,
                            @SerializedName("state")
                            val state: String? = null) : Serializable {

    /**
     * total is text rather than a number. records may be null or may contain null entries, so
     * callers must check both before iterating.
     */
    data class Data(@SerializedName("records")
                    val records: List<Record?>? = null,
                    @SerializedName("total")
                    val total: String? = null): Serializable {

        /**
         * Each property takes its JSON key from SerializedName. Score, the ids and isFavorite are
         * kept as strings, so numeric ordering needs parsing first: compared as text, "9" sorts
         * after "10".
         */
        data class Record(@SerializedName("avatar_link")
                          val avatarLink: String? = null,
                          @SerializedName("city_id")
                          val cityId: String? = null,
                          @SerializedName("city_name")
                          val cityName: String? = null,
                          @SerializedName("family")
                          val family: String? = null,
                          @SerializedName("maharatSathe2")
                          val maharatSathe2: String? = null,
                          @SerializedName("maharatSathe2Name")
                          val maharatSathe2Name: String? = null,
                          @SerializedName("geo_point")
                          val geoPoint: Any? = null,
                          @SerializedName("is_favorite")
                          val isFavorite: String? = null,
                          @SerializedName("mobile")
                          val mobile: String? = null,
                          @SerializedName("name")
                          val name: String? = null,
                          @SerializedName("national_id")
                          val nationalId: String? = null,
                          @SerializedName("person_code")
                          val personCode: String? = null,
                          @SerializedName("province_id")
                          val provinceId: String? = null,
                          @SerializedName("province_name")
                          val provinceName: String? = null,
                          @SerializedName("score")
                          val score: String? = null,
                          @SerializedName("sex_id")
                          val sexId: String? = null,
                          @SerializedName("sex_name")
                          val sexName: String? = null): Serializable

    }

}
