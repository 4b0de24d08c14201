/*
 * Parses the user's group list. The data object becomes a Result with a total and a list of Record
 * entries, one per group, each with its flags, member count and avatar URL.
 */
package ir.nordetor.application.model.remote.response.users

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

/**
 *
 *   "total": "11",
 *   "records": [
 */

class UserGroupsResponseModel(
    @SerializedName("data")
    val result: Result? = null
) : BaseResponseModel() {

    inner class Result(
        @SerializedName("total")
        val total: String? = null,
        @SerializedName("records")
        val records: MutableList<Record>? = null
    )

    /**
     * Flags such as is_private, is_special and pin arrive as strings, not booleans. isPin is the
     * only var, so a caller can change the pinned state in place after parsing.
     */
    inner class Record(
        @SerializedName("group_id")
        val groupId: String,
        @SerializedName("group_name")
        val groupName: String,
        @SerializedName("is_private")
        val isPrivate: String,
        @SerializedName("is_special")
        val isSpecial: String,
        @SerializedName("pin")
        var isPin: String,
        @SerializedName("member_count")
        val memberCount: String,
        @SerializedName("avatar_url")
        val avatarUrl: String
    ): Serializable


}
