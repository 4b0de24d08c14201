/*
 * Gson mapping of a response whose data is a list of entries, alongside state and description
 * strings.
 */
package ir.nordetor.application.model.remote.collectionDialog

import com.google.gson.annotations.SerializedName

data class ManagementDC(
    @SerializedName("data")
    val data: List<Data>?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("state")
    val state: String?
) {
    /**
     * Each entry holds its default marker as a nullable string beside its id and name.
     */
    data class Data(
        @SerializedName("default")
        val default: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?
    )
}
