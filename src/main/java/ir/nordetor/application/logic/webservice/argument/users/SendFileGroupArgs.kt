/*
 * Has the same fields as SendFileArgs but holds a java.io.File under the file key instead of bytes
 * under file[]. The generated equality compares that File by its path.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

import java.io.File

data class SendFileGroupArgs(
    @SerializedName("name") val name:String,
    @SerializedName("type") val type:Int,
    @SerializedName("privacy_level") val privacyLevel:Int,
    @SerializedName("file") val file: File,
    @SerializedName("description") val description:String?,
    @SerializedName("is_avatar") val isAvatar:Int
)
