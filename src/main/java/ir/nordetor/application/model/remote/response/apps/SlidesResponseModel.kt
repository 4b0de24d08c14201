/*
 * Maps a response whose "data" key is an array of slide objects directly into a list of Record.
 * There is no wrapper object and no total count around the list.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class SlidesResponseModel(
    @SerializedName("data")
    val result: List<Record>? = null,
) : BaseResponseModel() {

    inner class Record(

        @SerializedName("slide_id")
        val slideId: String? = null,

        @SerializedName("image_link")
        val imagelink: String? = null,

        @SerializedName("caption")
        val caption: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("type")
        val type: String? = null,

        @SerializedName("page")
        val page: String? = null,

        @SerializedName("url")
        val url: String? = null,

        )
}
