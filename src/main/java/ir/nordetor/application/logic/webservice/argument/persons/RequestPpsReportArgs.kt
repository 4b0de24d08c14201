/*
 * Request body that sends one required report id as a JSON number under report_id.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class RequestPpsReportArgs(
    @SerializedName("report_id") val reportId: Int,
)
