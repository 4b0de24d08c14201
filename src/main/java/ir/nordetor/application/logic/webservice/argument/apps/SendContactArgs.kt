package ir.nordetor.application.logic.webservice.argument.apps

import com.google.gson.annotations.SerializedName

/**
 * The body of SendContact is a map from a key to one of these contacts.
 */
class SendContactArgs {
    data class InternalContact(
        @SerializedName("name") val name: String,
        @SerializedName("phones") val phones: List<String>
    )
}
