/*
 * Sets the label on the dialog's download button from the stored offline-data state. It shows the
 * download text when no data exists or a download is in progress, and the continue text for every
 * other state.
 */
package ir.nordetor.application.view.main.offlinedata

import android.view.View
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.OfflineDataStateEnum

private suspend fun DownloadOfflineDataDialogFragment.updateDownloadButton(view: View) {
    when (getState()) {
        OfflineDataStateEnum.NOT_EXISTS, OfflineDataStateEnum.DOWNLOADING -> {
            view.findViewById<MaterialButton>(R.id.downloadButton)
                .text = getString(R.string.action_download)
        }
        else -> {
            view.findViewById<MaterialButton>(R.id.downloadButton)
                .text = getString(R.string.action_continue)
        }
    }
}
