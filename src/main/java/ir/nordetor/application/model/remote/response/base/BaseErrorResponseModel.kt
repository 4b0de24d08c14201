/*
 * Mirrors BaseResponseModel's "state" and "description" keys as a standalone class, not a
 * subclass.
 */
package ir.nordetor.application.model.remote.response.base

import com.google.gson.annotations.SerializedName

class BaseErrorResponseModel(

    @SerializedName("state")
    val statusCode: String? = null,

    @SerializedName("description")
    val message: String? = null,

    )
