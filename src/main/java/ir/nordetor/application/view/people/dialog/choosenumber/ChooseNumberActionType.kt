/*
 * Selects whether a chosen phone number is dialed or messaged.
 */
package ir.nordetor.application.view.people.dialog.choosenumber

enum class ChooseNumberActionType {
    CALL,
    MESSAGE
}
