/*
 * Stops the offline-data run and returns the dialog to its idle state. It sets the cancel flag,
 * re-enables the download button, and turns the cancel button into an unselected, red "close app"
 * button. A coroutine then picks the download button label from the stored state, and half a
 * second later the progress panel is hidden.
 */
package ir.nordetor.application.view.main.offlinedata

import android.animation.LayoutTransition
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch

import kotlinx.coroutines.Dispatchers

class CancelCloseClickListener(
    private val rootView: View,
    private val dialog: DownloadOfflineDataDialogFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {

        // Unlike CancelBackgroundClickListener, this never touches the shared working flag set
        // through setWorking.
        dialog.isCancelled = true

        rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true
        // Unselected means the next press of cancelButton makes CancelOrExitClickListener exit the
        // process.
        rootView.findViewById<MaterialButton>(R.id.cancelButton).isSelected = false
        rootView.findViewById<MaterialButton>(R.id.cancelButton).text =
            dialog.getString(R.string.action_close_app)
        if (rootView.findViewById<MaterialButton>(R.id.cancelButton).text == dialog.getString(R.string.action_close_app))
            rootView.findViewById<MaterialButton>(R.id.cancelButton)
                .setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.red_600))

        dialog.launch(Dispatchers.Main + exceptionHandler) {
            // NOT_EXISTS or DOWNLOADING offers a fresh download, and every other state offers to
            // continue.
            when (dialog.getState()) {
                OfflineDataStateEnum.NOT_EXISTS,
                OfflineDataStateEnum.DOWNLOADING,
                -> {
                    rootView.findViewById<MaterialButton>(R.id.downloadButton).text =
                        dialog.getString(R.string.action_download)
                }

                else -> {
                    rootView.findViewById<MaterialButton>(R.id.downloadButton).text =
                        dialog.getString(R.string.action_continue)

                }
            }
        }

        // Hide the progress without animating, then restore the layout transition
        rootView.postDelayed({
            rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutTransition = null
            rootView.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
            // A new LayoutTransition instance is installed, not the one the layout had before.
            rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutTransition =
                LayoutTransition()

        }, 500L)
    }
}
