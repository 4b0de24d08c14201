/*
 * Models a change-log response whose JSON data array lists released versions, each with a release
 * date and release notes grouped by change type, and converts the whole model to and from JSON
 * with Gson. Every field is nullable and defaults to null, so keys missing from the JSON leave
 * null values.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

data class ChangeLogResponseModel(
    @SerializedName("data")
    val result: List<ChangeLogResponseModel.Result>? = null
) : BaseResponseModel() {
    /**
     * Serializes through a new Gson instance on each call, writing result under the key data.
     */
    fun toJson(): String =
        Gson().toJson(this, ChangeLogResponseModel::class.java)

    companion object {
        // Parses a JSON string into the model with a new Gson instance; malformed JSON makes Gson
        // throw.
        fun fromJson(json: String): ChangeLogResponseModel =
            Gson().fromJson(json, ChangeLogResponseModel::class.java)
    }

    /**
     * One released version: version and release_date stay plain strings, and description holds its
     * notes in groups.
     */
    data class Result(
        @SerializedName("version")
        val version: String? = null,
        @SerializedName("release_date")
        val release_date: String? = null,
        @SerializedName("description")
        val description: List<Description>? = null,
    )

    /**
     * One group of release notes that share a changes_type, with each note kept as a plain string.
     */
    data class Description(
        @SerializedName("changes_type")
        val changes_type: String? = null,
        @SerializedName("release_note")
        val release_note: List<String>? = null,
    )
}
