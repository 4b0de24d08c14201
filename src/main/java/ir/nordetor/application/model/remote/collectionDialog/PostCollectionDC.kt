/*
 * Describes a collection that Gson serializes to JSON under the snake_case keys given by each
 * @SerializedName. Every field is nullable, and the location travels as a nested Address object
 * under the "address" key.
 */
package ir.nordetor.application.model.remote.collectionDialog

import com.google.gson.annotations.SerializedName

data class PostCollectionDC(
    @SerializedName("name")
    val name: String?,
    @SerializedName("category_id")
    val categoryId: List<String?>?,
    @SerializedName("collection_type_id")
    val collectionTypeId: String?,
    @SerializedName("management_type_id")
    val managementTypeId: String?,
    @SerializedName("address")
    val address: Address?
) {
    /**
     * This nested location block has its own "address" key for the street text, separate from the
     * outer key that holds the whole block.
     */
    data class Address(
        @SerializedName("address")
        val address: String?,
        @SerializedName("city_id")
        val cityId: String?,
        @SerializedName("village_id")
        val villageId: String?,
        @SerializedName("geo_point")
        val geoPoint: String?
    )
}
