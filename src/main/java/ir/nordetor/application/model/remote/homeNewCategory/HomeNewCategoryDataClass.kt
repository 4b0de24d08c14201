/*
 * Gson maps a JSON response onto these nested classes: a top-level state and description wrap a
 * Data object, whose records each have a name, a parent id and a list of child skill entries.
 */
package ir.nordetor.application.model.remote.homeNewCategory

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so a missing JSON key becomes null and callers must null-check each
 * level.
 */
data class HomeNewCategoryDataClass(

    @SerializedName("data")
    val data: Data?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("state")
    val state: String?
): Serializable{
    /**
     * total is kept as a string, so it must be parsed before any arithmetic.
     */
    data class Data(

        @SerializedName("records")
        val records: List<Record?>?,

        @SerializedName("total")
        val total: String?
    ): Serializable{
        /**
         * The children list may be null, and so may any of its elements.
         */
        data class Record(

            @SerializedName("children")
            val children: List<Children?>?,

            @SerializedName("name")
            val name: String?,

            @SerializedName("parent_id")
            val parentId: String?
        ): Serializable{
            /**
             * Each child holds its skill id, skill name, parent skill name and icon name as
             * strings.
             */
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
            ): Serializable
        }
    }

}
