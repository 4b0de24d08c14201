/*
 * Sets the label of the download button from the offline-data state that the fragment reports; it
 * is short, and it reads that state once on each call.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.OfflineDataStateEnum

internal class OfflineDataButtonTextUpdater(
    private val view: View,
    private val fragment: DownloadOfflineDataSettingsDialogFragment,
    private val rootView: View
) {
    suspend fun updateButtonText() {
        val state = fragment.getState()
        when (state) {
            // Only these two states show the download label, and every other state, COMPLETED
            // included, falls to the continue label.
            OfflineDataStateEnum.NOT_EXISTS, OfflineDataStateEnum.DOWNLOADING -> {
                // The button is looked up in view, not rootView.
                view.findViewById<MaterialButton>(R.id.downloadButton)
                    .setText(fragment.getString(R.string.action_download))
            }

            else -> {
                view.findViewById<MaterialButton>(R.id.downloadButton)
                    .setText(fragment.getString(R.string.action_continue))
            }
        }
    }
}
