/*
 * Maps a reply whose "data" object holds a total, a last id and a list of records into nested
 * objects through Gson's SerializedName keys. Each record carries one LikeDetails object.
 */
package ir.nordetor.application.model.remote.response.persons

import com.google.gson.annotations.SerializedName

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

import java.io.Serializable

class RelatedPpsResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    /**
     * All three fields are nullable with null defaults, and total and lastId arrive as text, so
     * callers must null-check and parse them.
     */
    inner class Result(
        @SerializedName("total")
        val total: String? = null,

        @SerializedName("last_id")
        val lastId: String? = null,

        @SerializedName("records")
        val records: List<Record>? = null
    )

    /**
     * Only parentId is declared nullable; Gson matches keys case-sensitively, so the mixed-case
     * register_User_name must match the reply exactly.
     */
    inner class Record(
        @SerializedName("id")
        val id: String,
        @SerializedName("text")
        val text: String,
        @SerializedName("parent_id")
        val parentId: String?,
        @SerializedName("person_code")
        val personCode: String,
        @SerializedName("register_User_name")
        val registerUserName: String,
        @SerializedName("register_date")
        val registerDate: String,
        @SerializedName("avatar")
        val avatar: String,
        @SerializedName("like_detail")
        val likeDetail: LikeDetails
    ) : Serializable

    /**
     * The like counts arrive as strings, not numbers.
     */
    inner class LikeDetails(
        @SerializedName("sum")
        val sum: String,
        @SerializedName("like")
        val like: String,
        @SerializedName("dislike")
        val dislike: String
    ) : Serializable
}
