/*
 * Maps a single gift medal entry from the data object into Result. Every value, including the IDs,
 * date time and status, is a nullable string.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class ScoreListResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * The keys giftID and giftCaption are camelCase, unlike the snake_case keys below. Each
     * SerializedName must match the JSON exactly.
     */
    inner class Result(
        @SerializedName("giftID")
        val giftID: String? = null,
        @SerializedName("giftCaption")
        val giftCaption: String? = null,
        @SerializedName("user_gift_medal_date_time")
        val userGiftMedalDateTime: String? = null,
        @SerializedName("score_user_gift_medal_id")
        val scoreUserGiftMedalId: String? = null,
        @SerializedName("user_gift_medal_status")
        val userGiftMedalStatus: String? = null
    )


}
