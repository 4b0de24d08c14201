/*
 * Acts on the cancel button according to its selected state. When the button is unselected, it
 * marks the dialog cancelled, dismisses it and ends the process with status 1. When it is
 * selected, it shows the offline-data notification, reports success to the callback and dismisses
 * the dialog.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.notification.NotificationManager

import kotlin.system.exitProcess

class CancelOrExitClickListener(
    private val rootView: View,
    private val dialog: DownloadOfflineDataDialogFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {

        if (!rootView.findViewById<MaterialButton>(R.id.cancelButton).isSelected) {

            dialog.isCancelled = true
            dialog.dismiss()
            exitProcess(1)

        } else {

            NotificationManager.getInstance(dialog.activityContext)
                .showOfflineDataProcessNotification()
            dialog.callback?.onOfflineDataImportedSuccessfully()
            // Cleared after the call so the callback is not invoked twice.
            dialog.callback = null
            dialog.dismiss()

        }
    }
}
