/*
 * Plain value pair of a non-null status flag and a non-null massage string, with no
 * serialized-name mapping on either property.
 */
package ir.nordetor.application.model.remote.response

data class ResponseSignUpDC(
    val status:Boolean,
    val massage:String
)
