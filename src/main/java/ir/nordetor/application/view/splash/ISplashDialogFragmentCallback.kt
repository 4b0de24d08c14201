/*
 * Lets the splash dialog ask its host to rerun initialization.
 */
package ir.nordetor.application.view.splash

interface ISplashDialogFragmentCallback {
    fun onRetryInit()
}
