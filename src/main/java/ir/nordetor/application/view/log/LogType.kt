/*
 * Kinds of call and message log records, with ALL selecting every kind.
 */
package ir.nordetor.application.view.log

enum class LogType {
    OUTGOING_CALL,
    INCOMING_CALL,
    OUTGOING_MESSAGE,
    INCOMING_MESSAGE,
    ALL
}
