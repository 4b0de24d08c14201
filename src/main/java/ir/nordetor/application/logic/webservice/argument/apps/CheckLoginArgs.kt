package ir.nordetor.application.logic.webservice.argument.apps

import com.google.gson.annotations.SerializedName

/**
 * The device id, package name and current version of the app checking its sign-in.
 */
data class CheckLoginArgs(
    @SerializedName("unique_id")
    val uniqueId: String,
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("current_version")
    val currentVersion: String
)
