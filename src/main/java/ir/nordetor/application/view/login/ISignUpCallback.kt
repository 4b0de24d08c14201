/*
 * Declares the events sign-up screens raise: phone confirmation, phone editing, exit, support
 * call, code confirmation and code resend.
 */
package ir.nordetor.application.view.login

interface ISignUpCallback {
    fun onPhoneConfirmClicked ( phone: String, getPermission: Boolean )
    fun onEditPhoneClicked ()
    fun onExitClicked ()
    fun onCallBySupportClicked ( phone: String )
    fun onCodeConfirmClicked ( code: String )
    fun onResendCodeClicked ()
}
