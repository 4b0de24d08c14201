/*
 * Gson mapping of a response with state and description strings and a data block of records plus a
 * total; every field is nullable because Gson leaves absent keys null.
 */
package ir.nordetor.application.model.remote.collectionDialog

import com.google.gson.annotations.SerializedName

data class CollectionListDC(
    @SerializedName("data")
    val data: Data?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("state")
    val state: String?
) {
    data class Data(
        @SerializedName("records")
        val records: List<Record>?,
        @SerializedName("total")
        val total: String?
    ) {
        /**
         * One record with its own id, level and name and its parent's id and name, all kept as
         * strings.
         */
        data class Record(
            @SerializedName("id")
            val id: String?,
            @SerializedName("level")
            val level: String?,
            @SerializedName("name")
            val name: String?,
            @SerializedName("parent_id")
            val parentId: String?,
            @SerializedName("parent_name")
            val parentName: String?,
            @SerializedName("url")
            val url: String?
        )
    }
}
