/*
 * Maps a "data" array of categories, each with an optional "children" array. Child has no children
 * key, so the model holds at most two levels.
 */
package ir.nordetor.application.model.remote.response.datavalues

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class CollectionCategoryResponseModel(
    @SerializedName("data")
    val result: List<Record>? = null,
) : BaseResponseModel() {

    inner class Record(

        @SerializedName("id")
        val id: String,

        @SerializedName("name")
        val name: String,

        @SerializedName("url")
        val url: String? = null,

        @SerializedName("children")
        val children: List<Child>? = null,

        )

    /**
     * Child is a nested Serializable class, so it can be held without a Record or response
     * instance.
     */
    class Child(

        @SerializedName("id")
        val id: String,

        @SerializedName("name")
        val name: String,

        @SerializedName("url")
        val url: String? = null,

        ) : Serializable
}
