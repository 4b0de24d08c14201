/*
 * Maps the skills JSON through Gson. The "data" object becomes Result, its "records" array becomes
 * Record items, and the status fields come from BaseResponseModel.
 */
package ir.nordetor.application.model.remote.response.apps

import com.google.gson.annotations.SerializedName
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import java.io.Serializable

class SkillsResponseModel(
    @SerializedName("data")
    val result: Result? = null,
) : BaseResponseModel() {

    inner class Result(

        @SerializedName("total")
        val total: String? = null,

        @SerializedName("records")
        val records: List<Record>? = null,

        )

    class Record(
        @SerializedName("skill_id")
        val skillId: String,

        @SerializedName("skill_name")
        val skillName: String,

        @SerializedName("icon_name")
        val iconName: String? = null,
    ) : Serializable
}
