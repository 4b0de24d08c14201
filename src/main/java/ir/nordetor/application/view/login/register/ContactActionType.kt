package ir.nordetor.application.view.login.register

/**
 * What the registration form did with a contact that came from the server.
 */
enum class ContactActionType {
    DELETE,
    UPDATE
}
