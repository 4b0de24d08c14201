/*
 * Wraps one integer gift id that Gson serializes as gift_id.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class RequestBuyGiftArgs(
    @SerializedName("gift_id") val giftId:Int
)
