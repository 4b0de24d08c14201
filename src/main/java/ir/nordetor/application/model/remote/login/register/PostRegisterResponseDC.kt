/*
 * Gson maps the JSON reply of the register call onto nested data classes: the top level carries
 * state and description, data holds baseData about the handled request, and result, ssdb and
 * status stay untyped. Every field is nullable, so a key absent from the JSON is left null rather
 * than failing the parse.
 */
package ir.nordetor.application.model.remote.login.register

import com.google.gson.annotations.SerializedName

data class PostRegisterResponseDC(
    @SerializedName("data")
    val data: Data?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("state")
    val state: String?
) {
    data class Data(
        @SerializedName("baseData")
        val baseData: BaseData?,
        @SerializedName("result")
        val result: List<Any?>?,
        @SerializedName("ssdb")
        val ssdb: Any?,
        @SerializedName("status")
        val status: Any?
    ) {
        data class BaseData(
            @SerializedName("arguments")
            val arguments: Arguments?,
            @SerializedName("controller")
            val controller: String?,
            @SerializedName("directory")
            val directory: String?,
            @SerializedName("method")
            val method: String?,
            @SerializedName("methodLabel")
            val methodLabel: String?,
            @SerializedName("permissionRules")
            val permissionRules: Any?,
            @SerializedName("scopes")
            val scopes: String?,
            @SerializedName("uri")
            val uri: String?
        ) {
            /**
             * The JSON keys "1" and "2" aren't valid Kotlin names, so SerializedName binds them to
             * x1 and x2.
             */
            data class Arguments(
                @SerializedName("1")
                val x1: String?,
                @SerializedName("2")
                val x2: String?
            )
        }
    }
}
