/*
 * Maps a reply whose "data" object carries a total score, an activation date and a list of medals
 * into Result and Medal. Every field is nullable with a null default.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class ClubStateResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    /**
     * Scores and dates arrive as strings, and currentMedal is a list even though its key is
     * singular.
     */
    inner class Result(
        @SerializedName("total_score")
        val totalScore: String? = null,

        @SerializedName("activation_date")
        val activationDate: String? = null,

        @SerializedName("current_medal")
        val currentMedal: List<Medal>? = null

    )

    /**
     * Each medal's score requirement, logo and date are also plain nullable strings.
     */
    inner class Medal(
        @SerializedName("medal_id")
        val medalId: String? = null,

        @SerializedName("medal_name")
        val medalName: String? = null,

        @SerializedName("require_score")
        val requireScore: String? = null,

        @SerializedName("medal_logo")
        val medalLogo: String? = null,

        @SerializedName("medal_date")
        val medalDate: String? = null

    )

}
