/*
 * Parses a score history. The data object becomes a Result with a total and a list of Record
 * entries, one per score_id.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class ScoreDetailResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    inner class Result(
        @SerializedName("total")
        val total: String? = null,
        @SerializedName("records")
        val records: MutableList<Record>? = null
    )

    /**
     * Each Record implements Serializable. Its fields are non-null in Kotlin, but Gson sets them
     * by reflection, so an absent key can still leave one null. The score value is a string and
     * needs parsing before any arithmetic.
     */
    inner class Record(
        @SerializedName("score_id")
        val scoreId: String,
        @SerializedName("score_name")
        val scoreName: String,
        @SerializedName("score")
        val score: String,
        @SerializedName("date_time")
        val dateTime: String
    ): Serializable

}
