/*
 * Pairs two required string ids, which Gson writes as "pps_id" and "data_value_id".
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class PpsErrorReportArgs(
    @SerializedName("pps_id")
    val ppsId: String,
    @SerializedName("data_value_id")
    val dataValueId: String,
)
