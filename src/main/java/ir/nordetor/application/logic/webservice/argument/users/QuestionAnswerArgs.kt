/*
 * Gson maps these three fields to snake_case JSON keys: a person code string and two integer ids.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class QuestionAnswerArgs (
    @SerializedName("person_code")
    val personCode: String,
    @SerializedName("maharat_sathe_2_id")
    val maharatSathe2Id: Int,
    @SerializedName("arzyabi_status_id")
    val arzyabiStatusId: Int)
