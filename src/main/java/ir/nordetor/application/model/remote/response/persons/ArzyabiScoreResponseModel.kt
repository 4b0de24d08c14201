/*
 * Maps a "data" object holding a total and a list of score records for Gson. Each record carries
 * an id, a name and positive, negative and total scores, all as strings.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class ArzyabiScoreResponseModel(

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
     * Record is nested rather than inner, so unlike Result it holds no reference to an outer
     * response instance.
     */
    class Record(

        @SerializedName("azryabi_id")
        val arzyabiId: String,

        @SerializedName("arzyabi_name")
        val arzyabiName: String,

        @SerializedName("arzyabi_positive_score")
        val arzyabiPositiveScore: String,

        @SerializedName("arzyabi_negative_score")
        val arzyabiNegativeScore: String,

        @SerializedName("arzyabi_total_score")
        val arzyabiTotalScore: String

    ): Serializable

}
