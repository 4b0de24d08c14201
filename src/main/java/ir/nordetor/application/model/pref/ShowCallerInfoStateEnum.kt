/*
 * Caller-info states saved by name; PreferenceManager defaults to FIRST_RUN.
 */
package ir.nordetor.application.model.pref

enum class ShowCallerInfoStateEnum {
    FIRST_RUN,
    REVOKED,
    GRANTED
}
