/*
 * The three events a person notification can report, each shown with its own caption.
 */
package ir.nordetor.application.logic.notification

enum class NotificationCallType {
    INCOMING_CALL,
    OUTGOING_CALL,
    INCOMING_SMS,
}
