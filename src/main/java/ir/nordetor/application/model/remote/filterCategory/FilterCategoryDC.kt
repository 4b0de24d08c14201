/*
 * Models a category-filter response that Gson parses into a state, a description and a data block
 * of records plus a total that arrives as a string. Each record is a parent category with a name
 * and parentId that lists its child skills. Every level is nullable, list elements included, so
 * callers must null-check before walking records and children.
 */
package ir.nordetor.application.model.remote.filterCategory

import com.google.gson.annotations.SerializedName

data class FilterCategoryDC(
    @SerializedName("data")
    val data: Data?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("state")
    val state: String?
) {
    data class Data(
        @SerializedName("records")
        val records: List<Record?>?,
        @SerializedName("total")
        val total: String?
    ) {
        data class Record(
            @SerializedName("children")
            val children: List<Children?>?,
            @SerializedName("name")
            val name: String?,
            @SerializedName("parent_id")
            val parentId: String?
        ) {
            data class Children(
                @SerializedName("icon_name")
                val iconName: String?,
                @SerializedName("profileMoalefehSazmandehi1ID")
                val profileMoalefehSazmandehi1ID: String?,
                @SerializedName("skill_id")
                val skillId: String?,
                @SerializedName("skill_name")
                val skillName: String?,
                @SerializedName("skill_parent_name")
                val skillParentName: String?
            )
        }
    }
}
