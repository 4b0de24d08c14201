/*
 * Models a response whose data object reports contact_save as a nullable flag, read through
 * result.contactSave.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class SendContactResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {
    /**
     * Declared inner, so each Result keeps a reference to its enclosing response.
     */
    inner class Result(
        @SerializedName("contact_save")
        val contactSave: Boolean? = null
    )
}
