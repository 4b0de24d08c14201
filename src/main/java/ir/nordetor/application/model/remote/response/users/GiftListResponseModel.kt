/*
 * Parses a reply whose "data" is a JSON array into a list of Result, one per gift entry.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class GiftListResponseModel(
    @SerializedName("data")
    val result: List<Result>? = null
) : BaseResponseModel() {

    /**
     * Every field is a nullable string; gift_name and user_gift_medal_status_name map to
     * differently named properties, so the SerializedName values must match the reply.
     */
    inner class Result(
        @SerializedName("giftID")
        val giftID: String? = null,

        @SerializedName("gift_name")
        val giftCaption: String? = null,

        @SerializedName("user_gift_medal_date_time")
        val userGiftMedalDateTime: String? = null,

        @SerializedName("score_user_gift_medal_id")
        val scoreUserGiftMedalId: String? = null,

        @SerializedName("user_gift_medal_status_name")
        val userGiftMedalStatus: String? = null

    )

}
