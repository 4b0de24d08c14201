/*
 * Shows a progress bar, posts the dialog's registration data through the web service, then opens
 * the success dialog on success or toasts the returned message on error, switching to the main
 * dispatcher for each UI change.
 */
package ir.nordetor.application.view.login.register

import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RegisterFragmentDialog.collectDataAndSendToServer() {
    withContext(Dispatchers.Main) {
        progressBar?.show()
    }

    val result =
        WebServiceManager.postRegisterData(
            newDataForSendToServer()
        )

    // Any other status leaves the progress bar showing.
    when (result.status) {
        Status.SUCCESS -> withContext(Dispatchers.Main) {
            progressBar?.dismiss()
            SuccessRegisterDialogFragment.newInstance()
                .show(childFragmentManager)
        }

        Status.ERROR -> withContext(Dispatchers.Main) {
            showLongToast(result.message)
            progressBar?.dismiss()
        }

        else -> Unit
    }
}
