package ir.nordetor.application.view.main.offlinedata

import android.view.View
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R

/**
 * The settings dialog's cancel button: while a download runs (the button reads "in background")
 * the work goes on after the dialog closes; otherwise any work is cancelled before closing.
 */
class CancelOrBackgroundClickListener(
    private val rootView: View,
    private val fragment: DownloadOfflineDataSettingsDialogFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!rootView.findViewById<MaterialButton>(R.id.cancelButton).isSelected) {
            fragment.isCancelled = true
        }
        fragment.dismiss()
    }
}
