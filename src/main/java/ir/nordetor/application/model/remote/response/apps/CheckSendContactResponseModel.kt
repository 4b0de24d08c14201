/*
 * Models a response whose JSON data object carries a send_contact flag, read through
 * result.sendContact.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class CheckSendContactResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * Declared inner, so each Result keeps a reference to its enclosing response; the flag stays
     * null when the key is absent.
     */
    inner class Result(
        @SerializedName("send_contact")
        val sendContact: Boolean? = null
    )
}
