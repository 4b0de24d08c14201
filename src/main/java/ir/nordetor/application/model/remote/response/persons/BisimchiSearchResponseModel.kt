/*
 * Maps a person search result for Gson. The "data" object holds a total and a list of person
 * records with name, sex, mobile, location, score, avatar link, favorite flag and an optional geo
 * point, all typed as strings.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class BisimchiSearchResponseModel(

    @SerializedName("data")
    val result: Result? = null

) : BaseResponseModel(){

    inner class Result(

        @SerializedName("total")
        val total: String? = null,

        @SerializedName("records")
        val records: List<Record>? = null

    )

    /**
     * Only personCode and geoPoint have no default, so a Record built in code must supply both,
     * and geoPoint is the only nullable field. isFavorite is a var, so it can be changed in place
     * after parsing without rebuilding the record.
     */
    inner class Record(

        @SerializedName("person_code")
        val personCode: String,

        @SerializedName("name")
        val name: String = "",

        @SerializedName("family")
        val family: String = "",

        @SerializedName("sex_id")
        val sexId: String = "",

        @SerializedName("sex_name")
        val sexName: String = "",

        @SerializedName("mobile")
        val mobile: String = "",

        @SerializedName("province_id")
        val provinceId: String = "",

        @SerializedName("province_name")
        val provinceName: String = "",

        @SerializedName("city_id")
        val cityId: String = "",

        @SerializedName("city_name")
        val cityName: String = "",

        @SerializedName("score")
        val score: String = "",

        @SerializedName("avatar_link")
        val avatarLink: String = "",

        @SerializedName("is_favorite")
        var isFavorite: String = "",

        @SerializedName("geo_point")
        val geoPoint: String?

    ): Serializable

}
