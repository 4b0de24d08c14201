/*
 * Maps one response that carries three lists under "data": scores, gifts and medals. Each item
 * keeps every value as a nullable string, numeric ones included. Absent keys therefore yield null,
 * and callers must parse numbers themselves.
 */
package ir.nordetor.application.model.remote.response.datavalues

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class ClubHelpResponseModel(
    @SerializedName("data")
    val result: Result? = null,
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("scores")
        val scores: List<Score>? = null,

        @SerializedName("gifts")
        val gifts: List<Gift>? = null,

        @SerializedName("medals")
        val scoreMedals: List<ScoreMedal>? = null,
    )

    inner class Score(
        @SerializedName("score_id")
        val scoreId: String? = null,

        @SerializedName("score_name")
        val scoreName: String? = null,

        @SerializedName("plus_score")
        val plusScore: String? = null,

        @SerializedName("max_score_in_month")
        val maxScoreInMonth: String? = null,
    )

    /**
     * Among Score, Gift and ScoreMedal, only Gift implements Serializable.
     */
    inner class Gift(

        @SerializedName("gift_id")
        val giftId: String? = null,

        @SerializedName("gift_name")
        val giftName: String? = null,

        @SerializedName("require_medal_id")
        val requireMedalId: String? = null,

        @SerializedName("require_medal_name")
        val requireMedalName: String? = null,

        @SerializedName("require_medal_logo")
        val requireMedalLogo: String? = null,

        @SerializedName("require_score")
        val requireScore: String? = null,

        @SerializedName("gift_type")
        val giftType: String? = null,

        @SerializedName("url")
        val url: String? = null,

        @SerializedName("description")
        val description: String? = null,
    ) : Serializable

    inner class ScoreMedal(

        @SerializedName("score_medal_id")
        val scoreMedalId: String? = null,

        @SerializedName("score_medal_name")
        val scoreMedalName: String? = null,

        @SerializedName("require_medal_id")
        val requireMedalId: String? = null,

        @SerializedName("require_medal_name")
        val requireMedalName: String? = null,

        @SerializedName("medalDescription")
        val medalDescription: String? = null,

        @SerializedName("require_score")
        val requireScore: String? = null,

        @SerializedName("url")
        val url: String? = null,
    )
}
