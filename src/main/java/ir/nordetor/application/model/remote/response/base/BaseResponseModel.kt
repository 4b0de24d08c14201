/*
 * Holds the "state" and "description" keys that the response model subclasses here inherit.
 */
package ir.nordetor.application.model.remote.response.base

import com.google.gson.annotations.SerializedName

abstract class BaseResponseModel(
    @SerializedName("state")
    val statusCode: String? = null,

    @SerializedName("description")
    val message: String? = null,

    )
