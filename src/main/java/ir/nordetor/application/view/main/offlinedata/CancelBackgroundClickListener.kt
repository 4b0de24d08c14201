/*
 * Starts the offline-data check and puts the dialog into its running state. It raises the shared
 * working flag, clears the cancel flag, disables the download button and turns the cancel button
 * into a selected, primary-coloured "do in background" button, then launches checkOfflineData on
 * the main dispatcher.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch

import kotlinx.coroutines.Dispatchers

class CancelBackgroundClickListener(
    private val rootView: View,
    private val dialog: DownloadOfflineDataDialogFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {

        DownloadOfflineDataDialogFragment.setWorking(true)

        dialog.isCancelled = false


        rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = false
        // The selected state is what CancelOrExitClickListener reads to choose backgrounding over
        // exiting the process.
        rootView.findViewById<MaterialButton>(R.id.cancelButton).isSelected = true
        rootView.findViewById<MaterialButton>(R.id.cancelButton).text =
            dialog.getString(R.string.action_do_in_background)
        if (rootView.findViewById<MaterialButton>(R.id.cancelButton).text == dialog.getString(R.string.action_do_in_background))
            rootView.findViewById<MaterialButton>(R.id.cancelButton)
                .setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.colorPrimary))

        // Uncaught exceptions from the check are routed to exceptionHandler.
        dialog.launch(Dispatchers.Main + exceptionHandler) {
            dialog.checkOfflineData()
        }
    }
}
