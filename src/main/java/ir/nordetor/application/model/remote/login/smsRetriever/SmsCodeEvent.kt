/*
 * Carries one non-null code string as an event payload.
 */
package ir.nordetor.application.model.remote.login.smsRetriever

data class SmsCodeEvent(
    val code: String
)
