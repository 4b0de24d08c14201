/*
 * Describes the JSON body of a locations request for Gson. The top-level "data" object carries a
 * total and a list of records. Each record holds an administrative hierarchy from province down to
 * village, plus an address text, all as nullable strings. The model also inherits the fields of
 * BaseResponseModel.
 */
package ir.nordetor.application.model.remote.response.locations

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class LocationsResponseModel(

    @SerializedName("data")
    val result: Result? = null

) : BaseResponseModel(){

    /**
     * The total is kept as a string exactly as sent and is not compared with the size of records.
     */
    inner class Result(

        @SerializedName("total")
        val total: String? = null,

        @SerializedName("records")
        val records: List<Record>? = null

    )

    inner class Record(

        @SerializedName("province_id")
        val provinceId: String? = null,

        @SerializedName("province_name")
        val provinceName: String? = null,

        @SerializedName("city_id")
        val cityId: String? = null,

        @SerializedName("city_name")
        val cityName: String? = null,

        @SerializedName("township_id")
        val townshipId: String? = null,

        @SerializedName("township_name")
        val townshipName: String? = null,

        @SerializedName("region_id")
        val regionId: String? = null,

        @SerializedName("region_name")
        val regionName: String? = null,

        @SerializedName("village_id")
        val villageId: String? = null,

        @SerializedName("village_name")
        val villageName: String? = null,

        @SerializedName("address_text")
        val addressText: String? = null

    ): Serializable

}
