/*
 * Carries a package name and a current version string, which Gson serializes as package_name and
 * current_version.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class RequestRegisterUserArgs (
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("current_version")
    val currentVersion: String
)
