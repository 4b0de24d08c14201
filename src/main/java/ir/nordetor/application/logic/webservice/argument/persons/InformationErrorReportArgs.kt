/*
 * Holds five nullable strings mapped by Gson to snake_case keys. None has a default, so each
 * constructor call must pass all five, null included.
 */
package ir.nordetor.application.logic.webservice.argument.persons

import com.google.gson.annotations.SerializedName

data class InformationErrorReportArgs(
    @SerializedName("name_family")
    val nameFamily: String?,
    @SerializedName("province_name")
    val provinceName: String?,
    @SerializedName("city_name")
    val cityName: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("mobile")
    val mobile: String?
)
