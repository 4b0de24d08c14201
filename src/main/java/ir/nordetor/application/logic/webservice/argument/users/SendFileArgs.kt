/*
 * Carries upload metadata and the raw file bytes for Gson, with the bytes under the file[] key and
 * is_avatar as an Int.
 */
package ir.nordetor.application.logic.webservice.argument.users

import com.google.gson.annotations.SerializedName

data class SendFileArgs (
    @SerializedName("name") val name:String,
    @SerializedName("type") val type:Int,
    @SerializedName("privacy_level") val privacyLevel:Int,
    @SerializedName("file[]") val file:ByteArray,
    @SerializedName("description") val description:String?,
    @SerializedName("is_avatar") val isAvatar:Int,
    ){
    /**
     * The generated hash would use the array's identity, while contentHashCode gives the same hash
     * to instances holding equal bytes. A null description adds 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type
        result = 31 * result + privacyLevel
        result = 31 * result + file.contentHashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + isAvatar
        return result
    }
    }
